/*
 * Posts one InteractiveListEntry from args[0] to interactiveList/comment/<componentRef>, together
 * with the security credentials, and returns the entry the server sends back.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.InteractiveListEntry;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class InteractiveListEntryLoader extends AbstractComponentLoader<InteractiveListEntry> {

    public InteractiveListEntryLoader() {
        super(InteractiveListEntry.class);
    }

    @Override
    public InteractiveListEntry loadComponent(LoadComponentEvent componentRequest) {
        // The request's first argument must be the entry to send. Anything else fails the cast
        // before the call.
        InteractiveListEntry entry = (InteractiveListEntry) componentRequest.args.get(0);

        HttpEntity<InteractiveListEntry> httpEntity = new HttpEntity<>(entry, getHttpSecurityCredentials());

        String restUrl = getRestAPIUrl("interactiveList/comment/"+componentRequest.componentRef);

        // Nothing is caught here, and the template's exceptions are unchecked, so a failed POST
        // reaches the caller without a throws clause.
        ResponseEntity<InteractiveListEntry> resultEntry = restTemplate.exchange(
                restUrl,
                HttpMethod.POST,
                httpEntity,
                InteractiveListEntry.class);

        return resultEntry.getBody();
    }

}
