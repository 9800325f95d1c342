/*
 * Loads app data from the server with a RestTemplate, sending basic-auth, device and JSON accept
 * headers on each request. The constructor registers the instance on the application event bus, so
 * a LoadComponentEvent for ProjectMetadata triggers a server fetch whose result, possibly null, is
 * posted back on the bus. loadProjectSpecification keeps the project specification in the Paper
 * book "global". It returns the cached copy when offline and downloads a new one only when forced
 * or when nothing is cached.
 */
package de.lorvenix.gba.services;

import android.util.Log;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.ProjectMetadata;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.util.Collections;
import java.util.Locale;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DataServiceImpl {

	private static final String PATH_PROJECT_SPEC = "configureV2/";

	/**
	 * Starts as the app group id and is overwritten with the id of each successfully downloaded
	 * specification.
	 */
	private String appId;

	private GbaApplication context;

	private RestTemplate restTemplate;

	private DataStore dataStore;

	public DataServiceImpl(GbaApplication context) {
		this.context = context;
		this.dataStore = context.getStore();
		this.appId = context.getAppGroupId();
		this.restTemplate = context.getRestTemplate();
        // Registration happens on construction, so every instance created receives bus events. The
        // onEventAsync name is the event-bus convention for delivery on a background thread, which
        // keeps the blocking HTTP call off the main thread.
        context.getEventBus().register(this);
	}

    public void onEventAsync(LoadComponentEvent componentEvent) {
        // has this type of component to be completed using server request => goto server and complete Component
        if (componentEvent.componentType.equals( ProjectMetadata.class)) {
            ProjectMetadata projectMetaData = getActiveProjectMetaData();
            context.getEventBus().post(projectMetaData);
        }
    }

	/**
	 * Create HTTP-Header and add auth-Infos to it
	 */
	private HttpHeaders getHttpSecurityCredentials() {
		HttpHeaders requestHeaders = new HttpHeaders();
		String user = context.getAppUser();
		String password = context.getAppPassword();

		requestHeaders.setAuthorization(new HttpBasicAuthentication(user, password));
		requestHeaders.add("Device", context.getAppDeviceId());

		requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		return requestHeaders;
	}

	public ProjectMetadata getActiveProjectMetaData()  {
		ProjectMetadata pmd = null;

		// The entity carries only headers; GET requests send no body.
		HttpEntity<?> requestEntity = new HttpEntity<Object>(getHttpSecurityCredentials());
		try {
			// The server URL is concatenated as is, so it must end with a slash.
			String url = context.getServerUrl() + "currentApp";
			ResponseEntity<ProjectMetadata> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					ProjectMetadata.class);
			pmd = response.getBody();
		} catch (Throwable e) {
			Log.e("error loading active project ", e.getLocalizedMessage(), e);
		}
		return pmd;

	}

	public ProjectSpecification loadProjectSpecification(final boolean force) {
		ProjectSpecification pSpec = Paper.book("global").read(
				ProjectSpecification.class.getSimpleName(), null);

		// Offline, the cached spec is returned even when force is true, and it may be null.
		if (!context.weAreOnline()) {
			return pSpec;
		}
		if (force || pSpec == null) {
			HttpEntity<?> requestEntity = new HttpEntity<Object>(getHttpSecurityCredentials());
			// Now, we download everything we need FROM SERVER
			String locale = Locale.getDefault().toString();
			// With locale "de_DE", the URL becomes serverUrl + "configureV2/" + groupId +
			// "/de_DE". It uses the app group id, not the appId field.
			String url = context.getServerUrl() + PATH_PROJECT_SPEC + context.getAppGroupId() + "/" + locale;
			try {
				ResponseEntity<ProjectSpecification> response = restTemplate.exchange(url, HttpMethod.GET,
						requestEntity, ProjectSpecification.class);
				// An empty body throws here and keeps the cached spec.
				ProjectSpecification loaded = response.getBody();
				appId = loaded.getId();
				pSpec = loaded;

				// The cache is written only after a successful download, so a failed request
				// leaves the stored spec untouched.
				Paper.book("global").write(ProjectSpecification.class.getSimpleName(), pSpec);
			} catch (Throwable e) {
				Log.e(DataServiceImpl.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
		return pSpec;
	}

}
