// Stand-in for the platform's resource manager: shared colours and images loaded from a class's class path.
package com.drametia.mole.resourcemanager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ResourceManager {

	private static Map<Integer, Color> colors = new HashMap<Integer, Color>();
	private static Map<String, Image> images = new HashMap<String, Image>();

	public static Color getColor(int r, int g, int b) {
		return colors.computeIfAbsent((r << 16) | (g << 8) | b, key -> new Color(r, g, b));
	}

	/** The image at path in clazz's class loader (e.g. "icons/x.png"), or null when absent. */
	public static Image getImage(Class<?> clazz, String path) {
		if (clazz == null || path == null || path.isEmpty()) {
			return null;
		}
		String name = path.startsWith("/") ? path.substring(1) : path;
		String key = clazz.getName() + ":" + name;
		Image image = images.get(key);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		try (InputStream in = clazz.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			image = new Image(Display.getDefault(), in);
		} catch (IOException e) {
			return null;
		}
		images.put(key, image);
		return image;
	}
}
