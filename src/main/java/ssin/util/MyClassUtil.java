package ssin.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 类路径上的类
 */
public class MyClassUtil {

	/**
	 * 某个包及其子包中所有类的全名（类目录和 jar 中的都算），没有时为空数组
	 */
	public static String[] getClassesNames(String packageName) {
		List<String> names = new ArrayList<String>();
		String pkgPath = packageName.replace('.', '/');
		try {
			Resource[] resources = new PathMatchingResourcePatternResolver().getResources("classpath*:" + pkgPath + "/**/*.class");
			for (Resource res : resources) {
				String url = res.getURL().toString();
				int index = url.lastIndexOf("/" + pkgPath + "/");
				String name = url.substring(index + 1, url.length() - ".class".length()).replace('/', '.');
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		} catch (Exception e) {
			Log.error(e, MyClassUtil.class);
		}
		return names.toArray(new String[names.size()]);
	}
}
