package com.selrovio.luvtuch;

import com.facebook.soloader.SoLoader;

/** Robolectric's application for the tests: SoLoader has no native library folder on the JVM. */
public class TestMyApplication extends MyApplication
{
	@Override
	public void onCreate()
	{
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
