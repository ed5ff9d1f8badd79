/*
 * Empty marker interface; it declares no methods.
 */
package com.tencent.component.app.common;

public interface SmartParcelable {
}
