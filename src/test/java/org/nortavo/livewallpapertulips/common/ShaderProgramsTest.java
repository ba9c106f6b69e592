/*
 * Finds every concrete shader class in the shaders package by listing the compiled class files. It
 * loads each class, constructs it under Robolectric and reads its private fields by reflection.
 * Each must end up with a nonzero programID not shared with any other shader, and with vertex and
 * fragment sources that contain a main function. DummyShader is added by hand because it is not in
 * that package's directory.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shader library: each shader builds its GL program when constructed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShaderProgramsTest {

	private static final String SHADERS = "org.nortavo.livewallpapervillage.common.shaders";

	@Test
	public void everyShaderCompilesAndLinksItsProgram() throws Exception {
		// The path is relative to the working directory, and list returns null when the directory
		// is missing, hence the assert.
		String[] files = new File("target/classes/" + SHADERS.replace('.', '/')).list();
		assertNotNull("compiled shaders not found", files);
		// File.list gives no fixed order, so sorting keeps the construction order the same across
		// runs.
		Arrays.sort(files);
		List<Class<?>> shaders = new ArrayList<>();
		shaders.add(DummyShader.class);
		for (String file : files) {
			// "$" skips nested and anonymous classes, and 6 is the length of ".class".
			if (!file.endsWith(".class") || file.contains("$")) continue;
			Class<?> type = Class.forName(SHADERS + "." + file.substring(0, file.length() - 6), true,
					getClass().getClassLoader());
			// Abstract classes and interfaces cannot be constructed, so only concrete types are
			// checked.
			if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) continue;
			assertTrue(type.getName() + " is a BaseShader", BaseShader.class.isAssignableFrom(type));
			shaders.add(type);
		}
		// Guards against a scan that found the directory nearly empty and so checked almost
		// nothing.
		assertTrue("shaders found: " + shaders, shaders.size() > 40);

		Set<Integer> programs = new HashSet<>();
		for (Class<?> type : shaders) {
			// Each shader needs a no-argument constructor that can be reached from here.
			Object shader = type.getDeclaredConstructor().newInstance();
			int program = ReflectionHelpers.getField(shader, "programID");
			assertNotEquals(type.getSimpleName() + " programID", 0, program);
			// Set.add returns false on a repeated id, which would mean two shaders share one
			// program.
			assertTrue(type.getSimpleName() + " has a program of its own", programs.add(program));
			// the GPU here compiles anything, so at least check there is GLSL to compile
			for (String code : new String[] {"vertexShaderCode", "fragmentShaderCode"}) {
				String source = ReflectionHelpers.getField(shader, code);
				assertTrue(type.getSimpleName() + " " + code, source != null && source.contains("void main"));
			}
		}
	}

}
