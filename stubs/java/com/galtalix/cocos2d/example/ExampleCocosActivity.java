package com.galtalix.cocos2d.example;

import com.galtalix.cocos2d.BaseCocosActivity;
import com.galtalix.cocos2d.Config;

import java.io.File;

/**
 * Stand-in for a Cocos2d-x game's activity, the host's part only: it loads the game's native
 * stand-in (stubs/native, built into target/native by the Maven build) and turns every part of
 * the bridge on.
 */
public class ExampleCocosActivity extends BaseCocosActivity
{
	static
	{
		// Robolectric turns System.loadLibrary into a no-op, so the library is loaded by its path.
		System.load(new File("target/native", System.mapLibraryName("game")).getAbsolutePath());
	}

	public ExampleCocosActivity()
	{
		super(config());
	}

	private static Config config()
	{
		Config config = new Config(true);
		config.useBilling = true;
		config.facebookAppID = "100200300";
		config.pushServiceClass = ExamplePushService.class;
		return config;
	}
}
