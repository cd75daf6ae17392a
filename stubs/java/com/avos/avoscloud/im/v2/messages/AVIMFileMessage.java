// Stand-in for the LeanCloud SDK over an in-process IM server: a message carrying a file. The file is
// "uploaded" when the message is made: copied into the server's file store, whose file:// URL is sent.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@AVIMMessageType(type = -6)
public class AVIMFileMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lcfile")
    private Map<String, Object> file;

    public AVIMFileMessage() {
    }

    /** Throws when the file cannot be read. */
    public AVIMFileMessage(String localPath) throws IOException {
        File localFile = new File(localPath);
        File store = new File(System.getProperty("java.io.tmpdir"), "im-files");
        store.mkdirs();
        File stored = new File(store, UUID.randomUUID() + "-" + localFile.getName());
        Files.copy(localFile.toPath(), stored.toPath());
        file = new HashMap<String, Object>();
        file.put("url", "file://" + stored.getAbsolutePath());
    }

    public String getFileUrl() {
        return file == null ? null : (String) file.get("url");
    }
}
