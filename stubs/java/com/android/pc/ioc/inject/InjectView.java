/* Stand-in for the view-injection framework's InjectView annotation (the framework is not served). */
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field gets the view whose id has the field's name. pull: pulling the list down calls the
 * InjectPullRefresh method with 2; down: pulling it up at its end calls it with 1.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	InjectBinder[] binders() default {};

	boolean pull() default false;

	boolean down() default false;
}
