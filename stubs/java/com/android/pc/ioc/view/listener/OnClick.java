/* Stand-in for the view-injection framework's click listener type (the framework is not served). */
package com.android.pc.ioc.view.listener;

/** Names a click binding in an InjectBinder. */
public class OnClick {
}
