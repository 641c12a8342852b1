/* Stand-in for the view-injection framework's InjectBinder annotation (the framework is not served). */
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Binds each listener type to the activity's public method of that name, taking the View. */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectBinder {
	Class<?>[] listeners();

	String method();
}
