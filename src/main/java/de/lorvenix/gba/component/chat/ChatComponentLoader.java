/*
 * Loads a ChatComponent, using a local Paper store as a fallback. The stored copy for componentRef
 * is read first. A GET of chatComponent/<componentRef> then replaces it and is written back to the
 * store. If the request fails, the stored copy is returned instead, which is null if nothing was
 * ever stored.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.chat.ChatComponent;

import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ChatComponentLoader extends AbstractComponentLoader<ChatComponent> {

    public ChatComponentLoader() {
        super(ChatComponent.class);
    }

    @Override
    protected ChatComponent loadComponent(LoadComponentEvent componentRequest) throws Exception {
        String endpointPath = getRestAPIUrl("chatComponent/"+componentRequest.componentRef);

        // This read happens before the request so that a value is already in hand for the catch
        // branch.
        ChatComponent chatComponent = Paper.book("chatComponent").read(componentRequest.componentRef);

        HttpEntity<String> entity = new HttpEntity<>(getHttpSecurityCredentials());

        try {
            ResponseEntity<ChatComponent> chatComponentResponse = restTemplate.exchange(
                    endpointPath,
                    HttpMethod.GET,
                    entity,
                    ChatComponent.class);

            // The fresh value is assigned before the write. If the write then throws, the catch
            // still returns the fresh body rather than the old copy.
            chatComponent = chatComponentResponse.getBody();

            // Save it locally
            Paper.book("chatComponent").write(componentRequest.componentRef, chatComponent);
        } catch(Exception e) {
            // Keep the locally stored component
        }

        return chatComponent;
    }

}
