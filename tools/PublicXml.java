/*
 * Pins resource ids for aapt: reads the int constants of R.java into a map keyed "type/name",
 * collects every resource the resource folder defines, and writes values/public.xml with a public
 * entry for each defined resource that R.java also names. Output entries are sorted by key through
 * the TreeMap.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes values/public.xml so that aapt gives every resource defined under the
 * resource folder the id the committed R.java names for it.
 * Usage: java PublicXml.java R.java resDir outDir
 */
public class PublicXml {

	public static void main(String[] args) throws Exception {
		Map<String, String> ids = new LinkedHashMap<>();
		String type = null;
		Pattern cls = Pattern.compile("class (\\w+) \\{");
		// Long.decode accepts hex or decimal, and the format pads to eight hex digits, so
		// 2131230720 becomes 0x7f080000.
		Pattern field = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
		for (String line : Files.readAllLines(new File(args[0]).toPath())) {
			Matcher c = cls.matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher f = field.matcher(line);
			// Fields read before any class line, and all fields of the styleable class, are
			// skipped.
			if (f.find() && type != null && !type.equals("styleable")) {
				ids.put(type + "/" + f.group(1), String.format("0x%08x", Long.decode(f.group(2))));
			}
		}
		Map<String, String> defined = new TreeMap<>();
		Pattern newId = Pattern.compile("@\\+id/(\\w+)");
		Pattern value = Pattern.compile("<(\\w+(?:-\\w+)?)\\s+(?:[^>]*?\\s)?name=\"([\\w.]+)\"([^>]*)>");
		Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
		for (File dir : new File(args[1]).listFiles()) {
			// The qualifier is dropped, so "drawable-hdpi" gives type "drawable".
			String dirType = dir.getName().split("-")[0];
			for (File file : dir.listFiles()) {
				String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
				Matcher m = newId.matcher(text);
				while (m.find()) {
					defined.put("id/" + m.group(1), m.group(1));
				}
				if (!dirType.equals("values")) {
					// Strips the extension and a nine-patch ".9", so "btn.9.png" gives "btn".
					String name = file.getName().replaceAll("(\\.9)?\\.\\w+$", "");
					defined.put(dirType + "/" + name, name);
					continue;
				}
				Matcher v = value.matcher(text);
				while (v.find()) {
					String tag = v.group(1);
					String name = v.group(2);
					if (tag.equals("declare-styleable")) {
						continue;
					}
					if (tag.equals("item")) {
						// The type attribute may sit before or after name, so both spans are
						// searched.
						Matcher t = itemType.matcher(v.group(3) + v.group(0));
						if (!t.find()) {
							continue;
						}
						tag = t.group(1);
					}
					// For example, "string-array" is recorded as "array".
					if (tag.endsWith("-array")) {
						tag = "array";
					}
					if (name.startsWith("android:")) {
						continue;
					}
					// Dots become underscores to match R.java field names, while the written name
					// keeps its dots.
					defined.put(tag + "/" + name.replace('.', '_'), name);
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> e : defined.entrySet()) {
			String id = ids.get(e.getKey());
			// Resources with no R.java constant get no entry.
			if (id == null) {
				continue;
			}
			String resType = e.getKey().substring(0, e.getKey().indexOf('/'));
			// Ids are also declared as items so the public entry has a resource to refer to.
			if (resType.equals("id")) {
				out.append("  <item type=\"id\" name=\"").append(e.getValue()).append("\"/>\n");
			}
			out.append("  <public type=\"").append(resType).append("\" name=\"").append(e.getValue())
					.append("\" id=\"").append(id).append("\"/>\n");
		}
		File values = new File(args[2], "values");
		values.mkdirs();
		Files.write(new File(values, "public.xml").toPath(), out.append("</resources>\n").toString().getBytes("UTF-8"));
	}
}
