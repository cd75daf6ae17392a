// Stand-in for the LeanCloud SDK over an in-process IM server: a field sent in a typed message's content.
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AVIMMessageField {
    String name();
}
