/*
 * Resolves and loads game resources. init stores the application and its asset manager, then reads
 * a decrypted structure file whose UTF strings fill the folder, file front/extension and bin name
 * tables. The getFile_ and getFolder helpers append entries from those tables onto a caller's
 * StringBuilder to form relative resource paths. The getResource methods resolve such paths by
 * preferring a file under the storage path and otherwise opening the packaged asset, decrypting
 * either through Decrypt. All state is static, so init must run before any lookup; dispose clears
 * the tables and the string cache until init runs again.
 */
package com.fennorix.platform.device;

import android.content.res.AssetManager;
import android.os.Environment;

import com.fennorix.CIL.security.Crypto;
import com.fennorix.CIL.security.Decrypt;
import com.fennorix.platform.entry.Application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ResourceMaster {
	
	/**
	 * Only stored and returned through setResDate and getResDate; nothing else in this class reads
	 * it.
	 */
	private static long s_ResDate;
	private static AssetManager s_AssetManager;
	/**
	 * Lazily built by getResSDPath and reset to null by dispose, so the next call rebuilds it.
	 */
	private static String s_SDPath;
	
	private static Application s_Application;

	/**
	 * FOLDER_ ids index s_FolderNames; FOLDER_MAX is the table length and the number of folder
	 * names read from the structure file.
	 */
	public static final byte FOLDER_RES = 0;
	public static final byte FOLDER_CONFIGS = 1;
	public static final byte FOLDER_SHADERS = 2;
	public static final byte FOLDER_ANIMATION = 3;
	public static final byte FOLDER_CHARACTERS = 4;
	public static final byte FOLDER_MAP = 5;
	public static final byte FOLDER_SCENE = 6;
	public static final byte FOLDER_UI = 7;
	public static final byte FOLDER_MEDIA = 8;
	public static final byte FOLDER_AI = 9;
	public static final byte FOLDER_GAMEDATA = 10;
	public static final byte FOLDER_PARTICLE = 11;
	public static final byte FOLDER_PARTICLEEFFECT = 12;
	public static final byte FOLDER_PATH = 13;
	public static final byte FOLDER_SCRIPT = 14;
	public static final byte FOLDER_MAX = 15;

	/**
	 * FILE_..._BIN ids index s_FileBinNames, a separate table from the one the plain FILE_ ids
	 * below index, so equal numbers in the two groups name different entries.
	 */
	public static final byte FILE_CONFIG_BIN = 0;
	public static final byte FILE_NETWORK_BIN = 1;
	public static final byte FILE_ANIMATION_BIN = 2;
	public static final byte FILE_MULTILANGUAGE_BIN = 3;
	public static final byte FILE_TEXT_BIN = 4;
	public static final byte FILE_MAP_BIN = 5;
	public static final byte FILE_SCENE_BIN = 6;
	public static final byte FILE_GAMEDATA_BIN = 7;
	public static final byte FILE_PARTICLE_BIN = 8;
	public static final byte FILE_PARTICLEEFFECT_BIN = 9;
	public static final byte FILE_PATH_BIN = 10;
	public static final byte FILE_GUIDE_BIN = 11;
	public static final byte FILE_MULTIFONTS_BIN = 12;
	public static final byte FILE_UI_JS = 13;
	public static final byte FILE_ANTI_CHEATING_CONFIG_XML = 14;
	public static final byte FILE_SHAPE_PNG = 15;
	public static final byte FILE_STARTUP_JPG = 16;
	public static final byte FILE_BIN_MAX = 17;

	/**
	 * FILE_ ids index both s_FileFrontNames and s_FileExtNames, so each id has a name prefix and
	 * an extension that the path builders wrap around an id or filename.
	 */
	public static final byte FILE_ANIMATION = 0;
	public static final byte FILE_MLG = 1;
	public static final byte FILE_MP3 = 2;
	public static final byte FILE_MAP = 3;
	public static final byte FILE_SCENE = 4;
	public static final byte FILE_AI = 5;
	public static final byte FILE_PARTICLEEFFECT = 6;
	public static final byte FILE_SCRIPT = 7;
	public static final byte FILE_UI = 8;
	public static final byte FILE_PNG = 9;
	public static final byte FILE_JPG = 10;
	public static final byte FILE_FRAGMENT = 11;
	public static final byte FILE_VERTEX = 12;
	public static final byte FILE_MAX = 13;
	
	public static String[] s_FolderNames = new String[FOLDER_MAX];
	public static String[] s_FileFrontNames = new String[FILE_MAX];
	public static String[] s_FileExtNames = new String[FILE_MAX];
	public static String[] s_FileBinNames = new String[FILE_BIN_MAX];
	
	public static void init(Application app) {
		s_Application = app;
		s_AssetManager = s_Application.getResources().getAssets();
		// The cache and tables are recreated here because dispose sets them to null, so init after
		// dispose restores a usable state.
		stringHashMap = new HashMap<byte[], String>();
		s_FolderNames = new String[FOLDER_MAX];
		s_FileFrontNames = new String[FILE_MAX];
		s_FileExtNames = new String[FILE_MAX];
		s_FileBinNames = new String[FILE_BIN_MAX];
		// Must follow the assignments above: the structure file is read through
		// getResourceAsStream, which needs s_AssetManager and, via getSDFile, s_Application.
		loadResourceStructure();
	}
	
	// The resource structure file is named after a slice of the crypto key.
	private static void loadResourceStructure() {
		if (Crypto.KEY != null) {
			String key = Crypto.KEY.substring(8, 24);
			try {
				// An empty folder means the asset is looked up at the asset root, and a storage
				// copy with the same name takes precedence.
				InputStream input = getResourceAsStream("", key);
				if (input != null) {
					DataInputStream dataInput = new DataInputStream(input);
					// Read order must match the file layout: 15 folder names, then 13
					// front/extension pairs, then 17 bin names. An exception part way leaves later
					// entries null, and getFolder and getFileExt then append nothing for them.
					for (int i = 0; i < FOLDER_MAX; i++)
						s_FolderNames[i] = dataInput.readUTF();
					for (int i = 0; i < FILE_MAX; i++) {
						s_FileFrontNames[i] = dataInput.readUTF();
						s_FileExtNames[i] = dataInput.readUTF();
					}
					for (int i = 0; i < FILE_BIN_MAX; i++)
						s_FileBinNames[i] = dataInput.readUTF();

					dataInput.close();
					dataInput = null;
					input = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setResDate(long date) {
		s_ResDate = date;
	}
	
	public static long getResDate() {
		return s_ResDate;
	}
	
	public static InputStream getResourceAsStream(String path) {
		byte[] datas = getResourceAsBytes(path);
		if (datas != null)
			return new ByteArrayInputStream(datas);
		return null;
	}
	
	public static String getResourceFullPath(String path) {
		// Plain concatenation, so the result depends on the res folder name loaded by init.
		return s_FolderNames[FOLDER_RES] + path;
	}
	
	public static byte[] getResourceAsBytes(String path) {
		InputStream stream = null;
		try {
			// A file under getSDPath() with the same relative path overrides the packaged asset,
			// which is opened under the res folder prefix.
			File file = getSDFile(path);
			if (file.exists()) {
				stream = new FileInputStream(file);
			} else {
				try {
					stream = s_AssetManager.open(s_FolderNames[FOLDER_RES] + path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			file = null;
		} catch (Exception e) {
			try {
				stream = s_AssetManager.open(s_FolderNames[FOLDER_RES] + path);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Both sources go through the same decryption, so storage copies must be stored in the
		// same encrypted form as assets.
		return stream != null ? Decrypt.getInstance().decrypt(stream) : null;
	}
	
	public static byte[] getResourceAsBytes(String folder, String filename) {
		InputStream stream = null;
		try {
			// Unlike the one-argument overload, the storage file is looked up by filename alone
			// without the folder, and an exception here is only logged, with no asset fallback.
			File file = getSDFile(filename);
			if (file.exists()) {
				stream = new FileInputStream(file);
			} else {
				stream = s_AssetManager.open(folder + filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stream != null ? Decrypt.getInstance().decrypt(stream) : null;
	}
	
	public static InputStream getResourceAsStream(String folder, String filename) {
		byte[] datas = getResourceAsBytes(folder, filename);
		if (datas != null)
			return new ByteArrayInputStream(datas);
		return null;
	}
	
	public static File getVirtualArchiveSDFile(String path) {
		// Uses the application's storage path, not getSDPath, so these files live apart from the
		// resource overrides read by getSDFile.
		return new File(s_Application.getStorageSDPath(), path);
	}
	public static void deleteVirtualArchiveSDFile(String path) {
		File file = getVirtualArchiveSDFile(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static String getResSDPath() {
		// Built once and cached; for example, the result has the form external storage root +
		// "/hsgame/data/" + package name + "/".
		if (s_SDPath == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().toString())
					.append("/hsgame/data/")
					.append(s_Application.getPackageName())
					.append("/");
			s_SDPath = sb.toString();
			sb = null;
		}
		return s_SDPath;
	}
	
	public static String getSDPath() {
		// Delegates to the application rather than to getResSDPath in this class, so resource
		// override lookups follow whatever path the application reports.
		return s_Application.getResSDPath();
	}
	
	public static File getSDFile(String path) {
		return new File(getSDPath(), path);
	}
	public static void deleteSDFile(String path) {
		File file = getSDFile(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Deletes depth first because a directory can only be removed once empty. A null listFiles
	 * result is handled like an empty directory, and the delete is tried directly.
	 */
	public static void deleteSDFile(File file) {
		if (!file.exists())
			return;
	
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;				
			}
					
			for (File f : files) {
				deleteSDFile(f);
			}
			file.delete();
		}
	}
	/**
	 * byte[] keys use identity equality, so a cache hit needs the same array instance; an equal
	 * copy is decoded again and adds a second entry. A failed decode stores null, so it is retried
	 * on the next call.
	 */
	private static HashMap<byte[], String> stringHashMap;
	public static String getString(byte[] bytes) {
		String str = stringHashMap.get(bytes);
		if (str == null) {
			str = decryptString(bytes);
			stringHashMap.put(bytes, str);
		}
		return str;
	}
	public static String getProperty(String path, String default_value) {
		String result = null;
		
		if (result == null) {
			result = default_value;
		}
		
		return result;
	}
	
	// Encoded as a short count followed by one int per char, each shifted left by one bit.
	private static String decryptString(byte[] bytes) {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(bytes);
			DataInputStream dataInput = new DataInputStream(input);
	        StringBuilder builder = new StringBuilder();
	        short count = dataInput.readShort();
	       
	        for (int i = 0; i < count; i++) {
	        	// Each char is the int shifted right by one, e.g. a stored 130 gives 65, which is
	        	// 'A'.
	        	builder.append((char)(dataInput.readInt() >> 1));
	        }
	        dataInput.close();
	        input.close();
	        return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * After this call, getString and every path builder need init again, which recreates the
	 * string cache and the name tables.
	 */
	public static void dispose() {
		s_SDPath = null;
		stringHashMap.clear();
		stringHashMap = null;
		s_FileBinNames = null;
		s_FolderNames = null;
		s_FileFrontNames = null;
		s_FileExtNames = null;
	}
	
	/**
	 * Each builder appends to whatever the caller already placed in sb and returns the same
	 * builder, so calls can be chained onto a prefix.
	 */
	public static StringBuilder getFile_multilanguagebin(StringBuilder sb) {
		return getFolder(sb, FOLDER_CHARACTERS).append(s_FileBinNames[FILE_MULTILANGUAGE_BIN]);
	}
	
	public static StringBuilder getFile_textbin(StringBuilder sb) {
		return getFolder(sb, FOLDER_CHARACTERS).append(s_FileBinNames[FILE_TEXT_BIN]);
	}
	
	public static StringBuilder getFile_multifontsbin(StringBuilder sb) {
		return getFolder(sb, FOLDER_UI).append(s_FileBinNames[FILE_MULTIFONTS_BIN]);
	}

	public static StringBuilder getFile_uijs(StringBuilder sb) {
		return getFolder(sb, FOLDER_UI).append(s_FileBinNames[FILE_UI_JS]);
	}
	
	public static StringBuilder getFile_gamedatabin(StringBuilder sb) {
		// Nesting getFolder appends the scene folder name and then the gamedata folder name before
		// the bin name.
		return getFolder(getFolder(sb, ResourceMaster.FOLDER_SCENE),
				ResourceMaster.FOLDER_GAMEDATA).append(s_FileBinNames[FILE_GAMEDATA_BIN]);
	}
	
	public static StringBuilder getFile_animationbin(StringBuilder sb) {
		// Appends no folder, so the caller's prefix alone places the animation bin.
		return sb.append(s_FileBinNames[FILE_ANIMATION_BIN]);
	}
	
	public static StringBuilder getFile_mapbin(StringBuilder sb) {
		return getFolder(sb, ResourceMaster.FOLDER_MAP).append(s_FileBinNames[FILE_MAP_BIN]);
	}
	
	public static StringBuilder getFile_scenebin(StringBuilder sb) {
		return getFolder(sb, ResourceMaster.FOLDER_SCENE).append(s_FileBinNames[FILE_SCENE_BIN]);
	}
	
	public static StringBuilder getFile_particlebin(StringBuilder sb) {
		return getFolder(getFolder(sb, ResourceMaster.FOLDER_SCENE),
				ResourceMaster.FOLDER_PARTICLE).append(s_FileBinNames[FILE_PARTICLE_BIN]);
	}
	
	public static StringBuilder getFile_particleeffectbin(StringBuilder sb) {
		return getFolder(getFolder(sb, ResourceMaster.FOLDER_SCENE),
				ResourceMaster.FOLDER_PARTICLEEFFECT).append(s_FileBinNames[FILE_PARTICLEEFFECT_BIN]);
	}
	
	public static StringBuilder getFile_pathbin(StringBuilder sb) {
		return getFolder(getFolder(sb, ResourceMaster.FOLDER_SCENE),
				ResourceMaster.FOLDER_PATH).append(s_FileBinNames[FILE_PATH_BIN]);
	}
	
	public static StringBuilder getFile_guidebin(StringBuilder sb) {
		return getFolder(sb, ResourceMaster.FOLDER_UI).append(s_FileBinNames[FILE_GUIDE_BIN]);
	}
	
	public static StringBuilder getFile_shadepng(StringBuilder sb) {
		return getFolder(sb, FOLDER_CONFIGS).append(s_FileBinNames[FILE_SHAPE_PNG]);
	}
	
	public static StringBuilder getFile_startupjpg(StringBuilder sb) {
		return getFolder(sb, FOLDER_CONFIGS).append(s_FileBinNames[FILE_STARTUP_JPG]);
	}
	
	public static StringBuilder getFile_animation(StringBuilder sb, int id) {
		// Produces front name + id + extension, e.g. id 7 becomes the animation prefix, then "7",
		// then the animation extension.
		return getFileExt(getFileFront(sb, FILE_ANIMATION).append(id), FILE_ANIMATION);
	}
	
	public static StringBuilder getFile_MLG(StringBuilder sb, int id) {
		return getFileExt(getFileFront(sb, FILE_MLG).append(id), FILE_MLG);
	}
	
	public static StringBuilder getFile_media(StringBuilder sb, String filename) {
		// Adds the media folder, then builds the name the same way as getFile_mp3.
		return getFile_mp3(getFolder(sb, ResourceMaster.FOLDER_MEDIA), filename);
	}
	
	public static StringBuilder getFile_mp3(StringBuilder sb, String filename) {
		return getFileExt(getFileFront(sb, FILE_MP3).append(filename), FILE_MP3);
	}
	
	public static StringBuilder getFile_ui(StringBuilder sb, String filename) {
		return getFileExt(getFileFront(getFolder(sb, FOLDER_UI), FILE_UI).append(filename), FILE_UI);
	}
	
	/**
	 * Strips from the last dot, e.g. "a.b.png" becomes "a.b"; a name with no dot, an empty string
	 * or null is returned unchanged.
	 */
	public static String getFileNameNoEx(String filename) {
	    if ((filename != null) && (filename.length() > 0)) {
	        int dot = filename.lastIndexOf('.');
	        if ((dot >-1) && (dot < (filename.length()))) {
	            return filename.substring(0, dot);
	        }
	    }
	    return filename;
	}
	
	public static StringBuilder getFile_png(StringBuilder sb, String filename) {
		// The extension is stripped first so the table's PNG extension replaces any extension the
		// caller passed.
		return getFileExt(getFileFront(sb, FILE_PNG).append(getFileNameNoEx(filename)), FILE_PNG);
	}
	
	public static StringBuilder getFile_png(StringBuilder sb, short texid) {
		return getFileExt(getFileFront(sb, FILE_PNG).append(texid), FILE_PNG);
	}
	
	public static StringBuilder getFile_jpg(StringBuilder sb, String filename) {
		return getFileExt(getFileFront(sb, FILE_JPG).append(getFileNameNoEx(filename)), FILE_JPG);
	}
	
	public static StringBuilder getFile_jpg(StringBuilder sb, short texid) {
		return getFileExt(getFileFront(sb, FILE_JPG).append(texid), FILE_JPG);
	}
	
	public static StringBuilder getFile_fragment(StringBuilder sb, String filename) {
		return getFileExt(getFileFront(sb, FILE_FRAGMENT).append(filename), FILE_FRAGMENT);
	}
	
	public static StringBuilder getFile_vertex(StringBuilder sb, String filename) {
		return getFileExt(getFileFront(sb, FILE_VERTEX).append(filename), FILE_VERTEX);
	}

	public static StringBuilder getFile_particleeffect(StringBuilder sb, int particleeffect_id) {
		return getFileExt(getFileFront(sb, FILE_PARTICLEEFFECT).append(particleeffect_id), FILE_PARTICLEEFFECT);
	}
	
	public static StringBuilder getFile_map(StringBuilder sb, int map_id) {
		return getFileExt(getFileFront(getFolder(sb, ResourceMaster.FOLDER_MAP), FILE_MAP).append(map_id), FILE_MAP);
	}
	
	public static StringBuilder getFile_script(StringBuilder sb, int script_id) {
		return getFileExt(getFileFront(getFolder(getFolder(sb, FOLDER_SCENE), FOLDER_SCRIPT), FILE_SCRIPT).append(script_id), FILE_SCRIPT);
	}
	
	public static StringBuilder getFile_scene(StringBuilder sb, int scene_id) {
		return getFileExt(getFileFront(getFolder(sb, ResourceMaster.FOLDER_SCENE), FILE_SCENE).append(scene_id), FILE_SCENE);
	}
	
	public static StringBuilder getFile_ai(StringBuilder sb, short id) {
		// Path is scene folder, AI folder, AI front name, id and AI extension, in that order.
		return getFileExt(getFileFront(getFolder(getFolder(sb, ResourceMaster.FOLDER_SCENE),ResourceMaster.FOLDER_AI), FILE_AI).append(id), FILE_AI);
	}
	
	/**
	 * A null table entry appends nothing, so a name missing from the structure file shortens the
	 * path instead of inserting "null".
	 */
	public static StringBuilder getFolder(StringBuilder sb, byte folder_id) {
		String folder_name = s_FolderNames[folder_id];
		if (folder_name != null) {
			sb.append(folder_name);
		}
		return sb;
	}

	private static StringBuilder getFileFront(StringBuilder sb, byte file_id) {
		String file_name = null;
		
		// Unlike getFolder and getFileExt, this tolerates a null table, such as after dispose, by
		// appending nothing.
		if (s_FileFrontNames != null) {
			file_name = s_FileFrontNames[file_id];
			if (file_name != null) {
				sb.append(file_name);
			}
		}
		return sb;
	}
	
	private static StringBuilder getFileExt(StringBuilder sb, byte file_id) {
		String ext_name = s_FileExtNames[file_id];
		if (ext_name != null) {
			sb.append(ext_name);
		}
		return sb;
	}
}
