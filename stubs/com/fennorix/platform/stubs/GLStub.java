package com.fennorix.platform.stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GPU (GL20, and GL10 for AndroidGraphics' callbacks): it draws nothing
 * and answers as a working GPU would. Shaders compile and programs link, generated ids count up,
 * other queries give 0 or an empty string. Each call is kept in calls, by name and arguments, so
 * that what reaches the GPU can be read.
 */
public final class GLStub {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static int nextId;

	public static GL20 create() {
		return (GL20) Proxy.newProxyInstance(GLStub.class.getClassLoader(), new Class<?>[] { GL20.class, GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					StringBuilder call = new StringBuilder(name);
					if (args != null)
						for (Object arg : args)
							call.append(' ').append(arg instanceof Number || arg instanceof Boolean ? arg : "_");
					calls.add(call.toString());
					Class<?> type = method.getReturnType();
					if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer)
						((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS
								|| (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
					if (name.startsWith("glGen") || name.startsWith("glCreate"))
						return type == int.class ? ++nextId : null;
					if (type == String.class)
						return "";
					if (type == boolean.class)
						return Boolean.FALSE;
					if (type == int.class)
						return 0;
					if (type == float.class)
						return 0f;
					return null;
				});
	}
}
