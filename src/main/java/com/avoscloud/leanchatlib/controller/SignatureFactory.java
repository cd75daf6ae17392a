package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.Signature;

import java.util.List;

/**
 * Signs opening a client, and group and conversation operations. The SDK calls it off the main
 * thread; a subclass asks its server. These defaults sign nothing (null).
 */
public class SignatureFactory implements com.avos.avoscloud.SignatureFactory {
    /**
     * Called off the main thread, so a subclass may block on its server request here.
     */
    @Override
    public Signature createSignature(String peerId, List<String> watchIds) throws SignatureException {
        // Subclasses override these methods to return a signature from their server.
        return null;
    }

    public Signature createGroupSignature(String groupId, String peerId, List<String> targetPeerIds, String action) {
        return null;
    }

    public Signature createConversationSignature(String convId, String peerId, List<String> targetPeerIds, String action) {
        return null;
    }
}
