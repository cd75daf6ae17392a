// Stand-in for the LeanCloud SDK over an in-process IM server: a message whose content is its
// @AVIMMessageField fields as JSON, with the @AVIMMessageType number under "_lctype".
package com.avos.avoscloud.im.v2;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {
    // Set only on a received message whose type no class is registered for.
    private int messageType;

    public int getMessageType() {
        return messageType != 0 ? messageType : getClass().getAnnotation(AVIMMessageType.class).type();
    }

    void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("_lctype", getMessageType());
            for (Field f : fields()) {
                Object value = f.get(this);
                if (value != null) {
                    json.put(f.getAnnotation(AVIMMessageField.class).name(), value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot serialise " + getClass().getName(), e);
        }
        return json.toString();
    }

    /** Fills the annotated fields found in the JSON; content that is not JSON leaves them as they are. */
    @Override
    public void setContent(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (Exception e) {
            return;
        }
        for (Field f : fields()) {
            String name = f.getAnnotation(AVIMMessageField.class).name();
            try {
                if (json.has(name)) {
                    set(f, json.get(name));
                }
            } catch (Exception e) {
                // a value of another type than the field's is left out
            }
        }
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = getClass(); k != AVIMMessage.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(AVIMMessageField.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    // A JSON object goes into a Map field as a HashMap of its values, each keeping its JSON type: the
    // string "12" stays a String.
    private void set(Field f, Object value) throws Exception {
        if (value instanceof JSONObject && f.getType() == Map.class) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            value = map;
        }
        f.set(this, value);
    }
}
