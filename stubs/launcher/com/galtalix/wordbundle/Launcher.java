package com.galtalix.wordbundle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for a device's launcher: starts GameActivity in Robolectric as the tests do (the game
 * server stand-in running, the server library pointed at it), prints the screen, then reads
 * commands from standard input, one a line: "tap X Y" (game units), "drag X0 Y0 X1 Y1 [X2 Y2 ...]",
 * "back", "wait MS", "quit", printing the intents that a command started and the screen again after
 * each. Only these go to standard output.
 */
public class Launcher extends AppTestBase {

	public static void main(String[] args) {
		// what the program and the libraries print goes to standard error
		System.setOut(System.err);
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		out.println("scene " + firstScene.getClass().getSimpleName() + " (" + logoMillis + " ms)");
		out.print(screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("quit")) {
					break;
				} else if (w[0].equals("tap")) {
					tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				} else if (w[0].equals("drag") && w.length >= 5 && w.length % 2 == 1) {
					float[] points = new float[w.length - 1];
					for (int i = 0; i < points.length; i++) {
						points[i] = Float.parseFloat(w[i + 1]);
					}
					drag(points);
				} else if (w[0].equals("back")) {
					back();
				} else if (w[0].equals("wait")) {
					step(Long.parseLong(w[1]));
				} else if (!w[0].isEmpty()) {
					throw new IllegalArgumentException();
				}
			} catch (RuntimeException e) {
				out.println("commands: tap X Y, drag X0 Y0 X1 Y1 [X2 Y2 ...], back, wait MS, quit");
				continue;
			}
			step(16);
			out.println("> " + line);
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
				out.println(i.getComponent() != null ? "started activity " + i.getComponent().getClassName()
						: "started intent " + i.getAction() + (i.getData() != null ? " " + i.getData() : ""));
			}
			out.print(screen());
			if (activity.isFinishing()) {
				out.println("the app has finished");
				break;
			}
		}
	}
}
