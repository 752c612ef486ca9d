package com.galtalix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public enum Platform
{
	UNKNOWN,
	AMAZON,
	BN,
	PLAYSTORE;
	
	public static Platform fromAssets( Context context )
	{
		Platform result;
		try
		{
			InputStream input = context.getAssets().open("platform");
			int	size = input.available();
			byte[]	buffer = new byte[size];
			input.read(buffer);
			input.close();
			// The asset text, trimmed, must match a constant name exactly; an unmatched or empty
			// name gives UNKNOWN, as a missing asset does.
			result = Platform.valueOf( new String(buffer).trim() );
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			result = Platform.UNKNOWN;
		}
		return result;
	}
}
