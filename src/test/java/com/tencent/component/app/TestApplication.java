package com.tencent.component.app;

/**
 * The app under test: a plain BaseApplication, as an app would declare it.
 */
public class TestApplication extends BaseApplication {
}
