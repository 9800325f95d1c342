/*
 * Loads an image navigation component by ref, keeping a copy in the "imageNavigation" Paper book.
 * When offline it returns the cached copy, which is null if none was stored. When online the
 * server is always asked, because a cache hit does not skip the request.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.ImageNavigation;

import io.paperdb.Paper;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ImageNavigationComponentLoader extends AbstractComponentLoader<ImageNavigation> {

    public ImageNavigationComponentLoader() {
        super(ImageNavigation.class);
    }

    @Override
    public ImageNavigation loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("imageNavigation/" + event.componentRef);
        ImageNavigation component = Paper.book("imageNavigation").read(event.componentRef);

        if(!application.weAreOnline()) {
            return component;
        }

        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<ImageNavigation> response = restTemplate.exchange(url, HttpMethod.GET, entity, ImageNavigation.class);
        ImageNavigation image = response.getBody();
        // The fetch time is stamped before the write, so the cached copy records when it last came
        // from the server.
        image.setLastServerUpdate(new Date());
        Paper.book("imageNavigation").write(event.componentRef, image);
        return image;
    }
}
