package com.selrovio.luvtuch;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

/** Robolectric's application for the tests: SoLoader has no native library folder on the JVM. */
public class TestMyApplication extends MyApplication
{
	@Override
	public void onCreate()
	{
		SoLoader.setInTestMode();
		// Each test gets new data folders, but FileProvider keeps the roots it read in a static cache.
		try
		{
			Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
