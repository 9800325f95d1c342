package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;

import java.util.Collections;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * Answers the LoadComponentEvents of one component type, off the main thread: the loaded component
 * is posted on the event bus, a failure as LoadComponentExceptionWrapper.
 */
public abstract class AbstractComponentLoader<T> {

    protected GbaApplication application;

    protected RestTemplate restTemplate;

    private Class<T> componentType;

    public AbstractComponentLoader(Class<T> componentType) {
        this.componentType = componentType;
        this.application = GbaApplication.getInstance();
        this.restTemplate = application.getRestTemplate();
        application.getEventBus().register(this);
    }

    protected abstract T loadComponent(LoadComponentEvent event) throws Exception;

    public void onEventAsync(LoadComponentEvent event) {
        if (!componentType.equals(event.componentType)) {
            return;
        }
        try {
            T component = loadComponent(event);
            if (component != null) {
                application.getEventBus().post(component);
            }
        } catch (Exception e) {
            application.getEventBus().post(new LoadComponentExceptionWrapper(event, e));
        }
    }

    protected String getRestAPIUrl(String path) {
        return application.getServerUrl() + path;
    }

    /**
     * Basic auth, the device id and JSON, as the portal expects them on every request.
     */
    protected HttpHeaders getHttpSecurityCredentials() {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(new HttpBasicAuthentication(application.getAppUser(), application.getAppPassword()));
        requestHeaders.add("Device", application.getAppDeviceId());
        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        return requestHeaders;
    }
}
