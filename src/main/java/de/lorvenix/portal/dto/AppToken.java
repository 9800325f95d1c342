package de.lorvenix.portal.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A scanned token with every recorded access, oldest first.
 */
public class AppToken {

    public String token;

    private List<Access> accessed = new ArrayList<>();

    public List<Access> getAccessed() {
        return accessed;
    }

    public static class Access {
        public String deviceId;
        public Date used;
    }
}
