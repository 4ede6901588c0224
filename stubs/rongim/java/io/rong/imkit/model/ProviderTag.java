// Stand-in for RongCloud IMKit 2.x ProviderTag: on a MessageProvider, the content class it draws.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** true: drawn in the middle, without the sender's name (notices); false: a bubble at the sender's side. */
    boolean centerInHorizontal() default false;
}
