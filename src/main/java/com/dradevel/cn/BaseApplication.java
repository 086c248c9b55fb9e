/*
 * Sets up app-wide services once at startup, but only in the process whose name equals the package
 * name; any other process of the app leaves onCreate early. Within that main process initBaseDir
 * runs first, because setImageLoaderConfig builds its disk cache path from the static baseDirPath
 * it sets. The image loader, the shared helper, the preference utilities, the chat SDK, the
 * head-image folder and the push debug flag follow. getAppName finds the current process name by
 * matching its pid against the running process list.
 */
package com.dradevel.cn;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;

import com.easemob.chat.EMChat;
import com.dradevel.cn.utils.FileUtils;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.MessagePerferenceUtils;
import com.dradevel.cn.utils.SDCardUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * Shared static helper; onInit(this) runs on it only in the main process.
	 */
	public static WYFHXSDKHelper wyfhxsdkHelper = new WYFHXSDKHelper();
	/**
	 * Null until initBaseDir assigns it, so readers such as setImageLoaderConfig must run after
	 * that call.
	 */
	public static String baseDirPath;



	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs once in each process the app starts, so the pid is resolved to
		// a process name to tell them apart.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 只在以包名命名的主进程中初始化，其他进程直接返回
		if (processAppName == null || !processAppName.equalsIgnoreCase("com.dradevel.cn")) {
			android.util.Log.e("pid", "enter the service process!");
			return;
		}
		//注意：这个需要先初始化
		initBaseDir();

		// 调用图片载入函数
		setImageLoaderConfig();
		ImageLoaderUtils.init(this);

		//设置umeng 是否是调试模式
		com.umeng.socialize.utils.Log.LOG = false;
		wyfhxsdkHelper.onInit(this);
		MessagePerferenceUtils.init(this);
		EMChat.getInstance().init(this);
		EMChat.getInstance().setDebugMode(false);
		//创建文件夹
		ImageUtils.createHeadSDCardDir();
		//设置推送的调试模式
		XGPushConfig.enableDebug(this, BuildConfig.DEBUG);

	}
	/**
	 * 根据pID获取当前进程的名字，一般就是当前app的包名
	 *
	 * @param pID 进程的id
	 * @return 返回进程的名字
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		Iterator iterator = processes.iterator();
		PackageManager pm = this.getPackageManager();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator
					.next());
			try {
				if (info.pid == pID) {
					// The label is discarded and the call serves only as a check. It throws when
					// the process name is not an installed package, such as a name with a colon
					// suffix, and the catch below then skips that entry so the method returns
					// null.
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 查不到应用信息的进程跳过
			}
		}
		return processName;
	}
	/**
	 * 设置图片缓存路径
	 */
	private void setImageLoaderConfig() {
		File cacheDir = FileUtils.CreateDir(baseDirPath + File.separator
				+ "cache");
		// One eighth of the maximum heap, e.g. a 256 MB limit gives a 32 MB in-memory LRU cache.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(3) // 加载线程池大小
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new LRULimitedMemoryCache(memoryCacheSize))

				.diskCache(new UnlimitedDiscCache(cacheDir)).diskCacheFileCount(500) // 缓存文件数量
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Uses external storage when it is mounted, otherwise the app's own files directory. Both paths
	 * end in a "milu" folder.
	 */
	public void initBaseDir() {
		if (SDCardUtils.isMounted()) {
			baseDirPath = SDCardUtils.getPath() + "/milu";
			FileUtils.CreateDir(baseDirPath);
		} else {
			baseDirPath = getFilesDir().getAbsolutePath()
					+ "/milu";
		}
		FileUtils.CreateDir(baseDirPath);
	}

}
