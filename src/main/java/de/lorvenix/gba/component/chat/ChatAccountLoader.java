/*
 * Joins a chat channel and returns the resulting ChatAccount. It takes the ChatChannel from
 * args[0] and the nickname from args[1], then POSTs the channel to joinChannel/<componentRef> with
 * the security credentials and returns the response body.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.chat.ChatAccount;
import de.lorvenix.portal.dto.component.chat.ChatChannel;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ChatAccountLoader extends AbstractComponentLoader<ChatAccount> {

    public ChatAccountLoader() {
        super(ChatAccount.class);
    }

    @Override
    protected ChatAccount loadComponent(LoadComponentEvent componentRequest) throws Exception {

        // args must hold a ChatChannel at index 0 and a non-null value at index 1. Otherwise the
        // cast or toString fails before any request is made.
        ChatChannel chatChannel = (ChatChannel) componentRequest.args.get(0);
        String nickname = componentRequest.args.get(1).toString();

        String restAPIUrl = getRestAPIUrl("joinChannel/"+componentRequest.componentRef+"?nickname={nickname}");
        // The channel is the request body, and the credentials travel as headers of the same
        // entity.
        HttpEntity<ChatChannel> requestEntity = new HttpEntity<>(chatChannel, getHttpSecurityCredentials());

        ChatAccount result;

        // If the request fails, the exception is passed on, so the caller gets no account. The
        // nickname is filled in as a URI variable, which encodes it.
        try {
            ResponseEntity<ChatAccount> resultEntity = restTemplate.exchange(restAPIUrl, HttpMethod.POST, requestEntity, ChatAccount.class, nickname);
            result = resultEntity.getBody();
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }
}
