package com.galtalix.afgl.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for a device's OpenGL ES 1.0 (Robolectric's GLSurfaceView never calls its renderer):
 * a GL10 that draws nothing. It hands out texture names, so Render's frames, texture uploads and
 * text rendering run through it. Tests and the app's start drive frames with it.
 */
public class PlainGL10 implements InvocationHandler {
	private int nextName = 1;

	/** A new GL10 that draws nothing; every call but glGenTextures does nothing and answers 0. */
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new PlainGL10());
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		if (method.getName().equals("glGenTextures")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof int[]) {
					((int[]) args[1])[(Integer) args[2] + i] = nextName++;
				} else {
					IntBuffer names = (IntBuffer) args[1];
					names.put(names.position() + i, nextName++);
				}
			}
		}
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(GL10.GL_NO_ERROR) : type == boolean.class ? Boolean.FALSE : null;
	}
}
