/*
 * Static helpers for storage paths, moving and deleting downloaded files, and reading and writing
 * default SharedPreferences. Every Context comes from MainActivity.getInstance(), so that instance
 * must exist before any call. moveExternalFilesToInternal copies the app's external files tree
 * into internal storage, deleting the sources as it goes, and then moves the monster SAC folder
 * from internal storage into the cache directory. The path helpers also leave their latest result
 * in the static sFilePath.
 */
package com.melrinor.popolon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class GRFileUtility
{
	public static final String ASSERT_MSG = "";

	/**
	 * Each path helper overwrites this with its latest result.
	 */
	private static String sFilePath;
	
	/**
	 * ファイルフルパス取得
	 */
	public static String getFullPathFileName(String fileName) {
		MainActivity activity = MainActivity.getInstance();
		// The result does not depend on fileName: it is always the internal files directory
		// followed by a separator, e.g. ".../files/".
		sFilePath = internalFilePath(activity, fileName);
		return sFilePath;
	}

	public static String getFullPathFileNameExt(String dir, String fileName, String ext) {
		// Plain concatenation, so dir must already end with a separator: ("/a/", "b", "png") gives
		// "/a/b.png".
		sFilePath = dir + fileName + "." + ext;
		return sFilePath;
	}
	
	/**
	 * 外部ストレージファイルパス
	 */
	private static String externalFilePath(MainActivity activity, String fileName) 
	{
		sFilePath = activity.getExternalFilesDir(fileName).getAbsolutePath();	
		// The result is the external files root plus "/"; the value assigned on the line above is
		// overwritten.
		sFilePath = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
		return sFilePath;
	}

	/**
	 * 内部ストレージファイルパス
	 */
	private static String internalFilePath(MainActivity activity, String fileName) 
	{
		// The returned File is discarded; only the next line builds the path.
		activity.getFileStreamPath(fileName);
        sFilePath = activity.getFilesDir().getAbsolutePath() + File.separator;
		return sFilePath;
	}
	
	/**
	 * ファイルダウンロード可否チェック
	 */
	public static boolean checkDownloadable(long fileSize){
		// Compares against the free bytes on the internal files volume. The test is strict, so a
		// size exactly equal to the free space is rejected.
		return fileSize < MainActivity.getInstance().getFilesDir().getFreeSpace();
	}
    
    /**
     * 外部ファイル存在チェック
     */
    public static boolean existsExternalFile() {
        // With a subpath, getExternalFilesDir names the Download/ folder under the app's external
        // files root.
        File file = MainActivity.getInstance().getExternalFilesDir("Download/");
        if (file.exists()) {
			// True only when the folder exists and at least one file somewhere below it has a
			// nonzero length.
			if (!checkEmpty(file)) {
				return true;
			}
        }
        return false;
    }
    
    /**
     * 空フォルダかチェックする
     */
    public static boolean checkEmpty(File src)
    {
		// A tree counts as empty when every file in it, at any depth, has length 0. Subfolders are
		// checked recursively, and the scan stops at the first file with content. A folder with no
		// entries returns true.
		boolean flag = true;
		for(File entity : src.listFiles()) {
			if(entity.isFile()) {
				if (flag && entity.length() == 0) {
					flag = true;
				} else {
					flag = false;
				}
			} else if(entity.isDirectory()) {
				if (flag && checkEmpty(entity)) {
					flag = true;
				} else {
					flag = false;
				}
			}
			// Stops at the first entry that shows the tree is not empty.
			if (flag == false) {
				return false;
			}
		}
		return flag;
	}
    
    public static void setPreferenceValue(String key, String value) {
    	Context c = MainActivity.getInstance();
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
    	// apply() writes to disk in the background; the getters below see the new value at once.
    	pref.edit().putString(key, value).apply();
    }

    /**
     * ファイルのコピー
     */
    static void copyFile(File src, File dst) throws IOException
    {
        // transferTo copies from position 0 for size() bytes. FileOutputStream creates dst or
        // truncates an existing one.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
    
    /**
     * ディレクトリの移動
     */
    static void moveDirectory(File src, File dst) throws IOException {
        // 移動対象のファイル、ディレクトリリストを取得
        for (File entity : src.listFiles()) {
            // 移動先のファイルパスを生成
            File dstFile = new File(dst.getAbsolutePath() + File.separator + entity.getName());
            // Files are copied and then their sources deleted. For a directory, a matching one is
            // made at the destination, filled recursively, and deleted once it is empty.
            if (entity.isFile()){
                // ファイルの場合は移動する
                copyFile(entity, dstFile);
            } else if (entity.isDirectory()){
                // ディレクトリの場合は再帰処理を行う
                dstFile.mkdir();
                moveDirectory(entity, dstFile);
            }
            // Runs after the copy or the recursion, so a directory has already been emptied. If
            // copyFile throws, the loop stops and the remaining entries stay in src.
            entity.delete();
        }
    }
    
    static void moveDirectoryForMonsterSAC(File src, File dst) throws IOException {
        // 移動対象のファイル、ディレクトリリストを取得
        for (File entity : src.listFiles()) {
            // 移動先のファイルパスを生成
            String s = dst.getAbsolutePath() + File.separator + entity.getName();
            // The test is made on the whole destination path, not only the entry name. A match on
            // "timing", "/share" or "/BMN" skips the entry entirely, so it is neither copied nor
            // deleted and stays under src.
            if (s.indexOf("timing") != -1
               || s.indexOf("/share") != -1
               || s.indexOf("/BMN") != -1)
            {
                continue;
            }
            File dstFile = new File( s );
            if (entity.isFile()){
                // ファイルの場合は移動する
                copyFile(entity, dstFile);
            } else if (entity.isDirectory()){
                // ディレクトリの場合は再帰処理を行う
                dstFile.mkdir();
                moveDirectoryForMonsterSAC(entity, dstFile);
            }
            entity.delete();
        }
    }
    
    /**
     * ダウンロードした外部ファイルを内部ストレージに移動
     */
    public static boolean moveExternalFilesToInternal() {
    	Context c = MainActivity.getInstance();
        try {
            // Runs before the SAC move, so SAC files just copied in from external storage are also
            // moved to the cache.
            moveDirectory(c.getExternalFilesDir(null), c.getFilesDir());
            moveMonsterSACToCache();
            // false only for an IOException from the copy; moveMonsterSACToCache catches its own
            // exceptions.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * モンスターSACを移動
     * 内部ストレージからキャッシュにSACを移動
     */
    public static void moveMonsterSACToCache() {
        System.out.println("monster sac move");
        Context c = MainActivity.getInstance();
        try {
            // The same relative path is used under both the files and cache directories, so the
            // folder keeps its layout in the cache.
            String s = "/Download/common/sac/monster";
            String filepath = c.getFilesDir().getAbsolutePath() + s;
            File f = new File(filepath);
            if (!f.exists()) {
                System.out.println("monster sac not exist in internal");
                return;
            }
            filepath = c.getCacheDir().getAbsolutePath() + s;
            File dst = new File(filepath);
            if (!dst.exists()) {
                dst.mkdirs();
            }
            moveDirectoryForMonsterSAC(f, dst);
            // delete() removes a directory only when it is empty, so f stays if skipped entries
            // remain inside it.
            if( f.exists() ){
                f.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  ディレクトリごと削除する
     */
    private static boolean deleteDir(File dir) {

        if (dir == null) {
            return false;
        }
        //ディレクトリではない場合は削除とみなす
        if (!dir.isDirectory()) {
            // Plain files go straight to delete(); a path that doesn't exist yields false.
            return dir.delete();
        }
        //ディレクトリの場合
        if (!dir.isFile() && dir.isDirectory()) {
            //中身を削除
            for (String child : dir.list()) {
                // Stops at the first child that cannot be deleted, leaves the rest in place, and
                // returns false.
                boolean isSuccess = deleteDir(new File(dir, child));
                if (!isSuccess) {
                    return false;
                }
            }
        }
        //ディレクトリを削除
        return dir.delete();
    }
    
    /**
     *  キャッシュ削除
     */
    public static boolean clearCacheFiles(){
    	Context c = MainActivity.getInstance();
    	// Deletes the cache directory itself as well as its contents.
    	return deleteDir(c.getCacheDir());
    }
    
    /**
     *  外部ストレージ削除
     */
    public static void deleteExternalFiles(){
    	File dir = MainActivity.getInstance().getExternalFilesDir("Download/");
    	// The boolean result is ignored.
    	deleteDir(dir);
    }

    /**
     * 高スペックかどうか
     */
    public static boolean getHighSpecFlag() {
        // API level 21 or later counts as high spec.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setPreferenceValue(String key, int value){

    	Context c = MainActivity.getInstance();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(c);
    	pref.edit().putInt(key, value) .apply();
    }
    
    public static int getPreferenceIntValue(String key) {
    	Context c = MainActivity.getInstance();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(c);
    	// Returns -1 for a missing key, so a stored -1 looks the same as an absent key.
    	return pref.getInt(key, -1);
    }

    public static String getPreferenceStringValue(String key) {
    	Context c = MainActivity.getInstance();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(c);
        // Returns an empty string when the key is absent.
        return pref.getString(key, "");
    }

    public static boolean getPreferenceBooleanValue(String key, boolean defaultVal) {

        Log.d("GRFileUtilityJNI", "getPreferenceBooleanValue: " + key + ", defaultValue " + defaultVal);

        Context c = MainActivity.getInstance();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(c);
        // defaultVal is used only when the key is missing.
        boolean val = pref.getBoolean(key, defaultVal);

        Log.d("GRFileUtilityJNI", "getValue: " + val);
        return val;
    }

    public static void setPreferenceBooleanValue(String key, boolean v) {
        Context c = MainActivity.getInstance();

        Log.d("GRFileUtilityJNI", "setPreferenceBooleanValue: " + key + ", value " + v);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(c);
        pref.edit().putBoolean(key, v).apply();
    }
}
