package de.lorvenix.gba;

import static org.junit.Assert.assertEquals;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.ImageNavigation;

import org.junit.Test;

public class LoadersTest extends AppTestCase {

    @Test
    public void imageNavigationIsLoadedAndServedFromTheCacheOffline() {
        assertEquals("nav1", load(new LoadComponentEvent(ImageNavigation.class, "nav1"), ImageNavigation.class).id);
        offline();
        assertEquals("nav1", load(new LoadComponentEvent(ImageNavigation.class, "nav1"), ImageNavigation.class).id);
    }
}
