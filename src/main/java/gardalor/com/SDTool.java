/*
 * Wraps external-storage file work in static helpers, and every helper first checks that storage
 * is mounted, returning null or false if it is not. readFile and the two writeFile overloads
 * resolve a path relative to SDPATH, with null meaning the root. deleteFile, delAllFile, delFolder
 * and listInfoOf take absolute paths instead. readFile returns an open stream that stream2Str then
 * reads and closes, and delAllFile and delFolder call each other to clear a directory tree from
 * the leaves up.
 */
package gardalor.com;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SDTool {

	/**
	 * SD卡路径
	 */
	public final static String SDPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 判断SD卡是否可用
	 * 
	 * @return 可用为true
	 */
	public static boolean isAvailable() {
		String status = Environment.getExternalStorageState();
		// Only the exact mounted state counts; a read-only mount reports a different state, and
		// every helper then skips its work.
		return Environment.MEDIA_MOUNTED.equalsIgnoreCase(status);
	}

	/**
	 * 读取SD卡下文件，返回的是InputStream，需要通过stream2Str方法将流转换为字符串
	 * 
	 * @param path
	 *            路径（相对路径），传入null表示读取根目录下的文件numFile
	 * @param numFile
	 *            文件名
	 * @return 文件流;不能获取流返回null
	 */
	public static InputStream readFile(String path, String numFile) {
		FileInputStream fileInputStream = null;
		boolean flag;
		flag = isAvailable();
		if (flag) {
			String absFile = null;
			// For example, path "a/b" with numFile "x.txt" gives SDPATH/a/b/x.txt, while a null
			// path gives SDPATH/x.txt.
			if (path == null) {
				absFile = SDPATH + File.separator + numFile;
			} else {
				absFile = SDPATH + File.separator + path + File.separator
						+ numFile;
			}
			File file = new File(absFile);
			// A missing file, a directory or a failed open yields null rather than an exception;
			// the caller owns any stream returned.
			if (file.exists() && file.isFile()) {
				try {
					fileInputStream = new FileInputStream(file);
				} catch (Exception e) {
					fileInputStream = null;
				}
			}
		}

		return fileInputStream;
	}

	/**
	 * 将流转化为字符串
	 * @param is
	 *            字节流
	 * @param encode
	 *            编码
	 * @return 字符串形式的流
	 */
	public static String stream2Str(InputStream is, String encode) {
		// The stream is closed on every exit, so a stream from readFile needs no other close.
		try (is) {// 出错时也关闭流
			InputStreamReader inputStreamReader = new InputStreamReader(is,
					encode);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			String res = "";
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing newline, so "a\r\nb" becomes "a\nb\n" and an empty
				// stream gives "". An unknown encoding name or a read error returns null.
				res += line + "\n";
			}
			inputStreamReader.close();
			reader.close();
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写txt文件
	 * 
	 * @param absPath
	 *            相对路径，传入null表示写在跟目录下
	 * @param numFile
	 *            文件名
	 * @param flag
	 *            true：追加新内容；false：覆盖原内容
	 * @param strConDate
	 *            文件内容
	 * @return 文件是否创建成功
	 */
	public static boolean writeFile(String absPath, String numFile,
			boolean flag, String strConDate) {
		boolean flag1;
		flag1 = false;
		if (isAvailable()) {
			String dir = SDPATH;
			// Directories are created only under a given relative path; with null the file goes
			// straight into the storage root.
			if (absPath != null) {
				dir = SDPATH + File.separator + absPath;
				File fileDir = new File(dir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			}
			// The second FileWriter argument chooses append (true) or overwrite (false).
			try (FileWriter f = new FileWriter(dir + File.separator + numFile,
						flag)) {
				f.write(strConDate);
				f.close();
				// Set only after the write completes, so any exception leaves the result false.
				flag1 = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag1;
		}
		return flag1;
	}

	/**
	 * 将一个InputStream(如：inp)写入到文件中
	 * 
	 * @param ab_path
	 *            写入相对路径
	 * @param fileName
	 *            文件名
	 * @param flag
	 *            true：如果文件已经存在，则在后面追加内容，如果不存在则创建文件 ; false:如果文件已经存在，则覆盖该文件 ;
	 * @param inp
	 *            输入流
	 */
	public static boolean writeFile(String ab_path, String fileName,
			boolean flag, InputStream inp) {
		boolean isWfile = false;
		if (isAvailable()) {
			String dir = SDPATH;
			if (ab_path != null) {
				dir = SDPATH + File.separator + ab_path;
				File fileDir = new File(dir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			}
			FileOutputStream out = null;
			// The caller's stream is closed here whether or not the copy succeeds.
			try (inp) {
				out = new FileOutputStream(dir + File.separator + fileName,
						flag);
				byte[] buf = new byte[8 * 1024];
				int len = 0;
				// Copies in 8 KB chunks; read returns the count actually filled, and -1 ends the
				// loop.
				while ((len = inp.read(buf, 0, buf.length)) != -1) {
					out.write(buf, 0, len);
				}
				inp.close();
				out.close();
				isWfile = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the output if it was opened, even when the copy threw midway.
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isWfile;
	}

	/**
	 * 删除文件
	 * 
	 * @param absFile
	 *            文件绝对路径
	 * @return 是否删除成功
	 */
	public static boolean deleteFile(String absFile) {

		Log.e("子项", absFile);
		boolean flag = false;
		// 未指定文件路径
		if (absFile == null) {
			return flag;
		}
		// SDCard是否可用
		if (isAvailable()) {
			// The path is used as given, not joined with SDPATH; a directory is left alone and
			// gives false.
			File tempF = new File(absFile);
			if (tempF.exists()) {
				if (tempF.isFile()) {// 判断是否是文件
					flag = tempF.delete();// 删除文件
				}
			}
		}
		return flag;
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param absPath
	 *            文件夹绝对路径
	 * @return 是否删除成功
	 */
	public static boolean delAllFile(String absPath) {

		boolean isDeleteSu = false;
		// SDCard是否可用
		if (isAvailable()) {
			File file = new File(absPath);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] subFiles = file.listFiles();
					// Subdirectories are emptied first and then removed through delFolder, which
					// empties them again before deleting the now-empty folder.
					for (File temp : subFiles) {
						if (temp.isDirectory()) {
							delAllFile(temp.getAbsolutePath());// 递归调用del方法并取得子目录路径
							delFolder(temp.getAbsolutePath());// 删除子文件夹
						} else {
							temp.delete();// 删除文件
						}
					}
					// True once the listing has been walked, whatever the outcome of each single
					// delete.
					isDeleteSu = true;
				}
			}
		}
		return isDeleteSu;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param absPath
	 *            文件夹绝对路径
	 * @return 是否删除成功
	 */
	public static boolean delFolder(String absPath) {
		boolean isDelSu = false;
		if (isAvailable()) {
			File file = new File(absPath);
			if (file.exists()) {
				if (file.isDirectory()) {
					delAllFile(absPath);// 删除完里面所有内容
					File myFilePath = new File(absPath);
					myFilePath.delete();// 删除空文件夹
					// Reports true for any existing directory; the result of delete is not
					// checked.
					isDelSu = true;
				}
			}
		}
		return isDelSu;
	}

	/**
	 * 获取某目录中文件信息列表(目录下所有文件或文件夹)
	 * 
	 * @param absPath
	 *            文件夹绝对路径
	 * @return File[]
	 */
	public static File[] listInfoOf(String absPath) {
		File[] files = null;
		// 如果SDCard可用
		if (isAvailable()) {
			File file = new File(absPath);// 取得该文件夹file对象
			if (file.exists()) {
				if (file.isDirectory()) {
					// Holds both files and subdirectories, one level deep.
					File[] temp = file.listFiles();
					files = temp;// 取得所有文件
				}
			}
		}
		return files;
	}

	/**
	 * 获取SD卡根目录下某目录中文件信息列表(目录下所有文件或文件夹)
	 * 
	 * @param path
	 *            文件夹路径
	 * @return File[]
	 */
	public static File[] listInfo(String path) {
		File[] files = null;
		// 如果SDCard可用
		if (isAvailable()) {
			String dir = SDPATH;
			File file;
			// A null path lists the storage root itself with no existence check; a given path that
			// is missing or not a directory returns null.
			if (path != null) {
				dir = SDPATH + File.separator + path;// 得到以sd卡为根目录的绝对路径
				file = new File(dir);// 取得该文件夹file对象
				if (!file.exists() || !file.isDirectory()) {
					return files;
				}
			}
			file = new File(dir);
			File[] temp = file.listFiles();
			files = temp;// 取得所有文件
		}
		return files;
	}
}
