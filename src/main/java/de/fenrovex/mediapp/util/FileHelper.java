package de.fenrovex.mediapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import de.fenrovex.mediapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helfer-Klasse zum bearbeiten von Dateien
 *
 */
public class FileHelper
{
	/**
	 * mkdirs also creates missing parent directories; an existing directory is left as is.
	 */
	private static void createDirectory(File dir)
	{
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}

	/**
	 * Überprüft, ob eine Datei bereits im Dateisystem existiert
	 *
	 * @param filePath
	 * @return
	 */
	public static boolean fileExists(String filePath)
	{
		boolean isExists = false;
		// A null or empty path counts as not existing.
		if (filePath != null && !filePath.equals(""))
		{
			File checkFile = new File(filePath);
			isExists = checkFile.exists();
		}
		return isExists;
	}

	public static File getTmpImage(Context context)
	{
		return new File(getDataDir(context), context.getString(R.string.PREFS_EXTERNAL_DATA_TMP_IMAGE));
	}

	/**
	 * Kopiert eine Datei auf die SD-Karte
	 *
	 * @param context
	 * @param sourcePath
	 * @param destName
	 * @return gibt einen File-Handle der erstellen Datei zurück
	 */
	public static File copyFile(Context context, String sourcePath, String destName)
	{
		// The destination File is returned even when the source is missing; a copy that stops
		// early on a read or write error is deleted, so the returned File does not exist then.
		File sFile = new File(sourcePath);
		File dFile = new File(getDataDir(context), destName);
		boolean sourceExist = sFile.exists();

		try
		{
			if (sourceExist)
			{
				InputStream in = new FileInputStream(sFile);
				OutputStream out = new FileOutputStream(dFile);

				try
				{
					// Transfer bytes from in to out
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1)
					{
						out.write(buf, 0, len);
					}
				} finally
				{
					in.close();
					out.close();
				}
			}
		} catch (FileNotFoundException e)
		{
		} catch (IOException e)
		{
			dFile.delete();
		}

		return dFile;
	}

	public static File copyImage(Context context, String sourcePath, String destName, int quality)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFile(sourcePath, opts);
		File dataDir = getDataDir(context);
		File file = new File(dataDir, destName);
		// A missing or undecodable source gives no bitmap, and nothing is written.
		if (bm == null)
			return file;
		try
		{
			OutputStream fOut = new FileOutputStream(file);

			// JPEG quality is taken as 0 to 100.
			bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return file;
	}

	public static File copyAndCompressImage(Context context, String sourcePath, String destName, int quality)
	{
		File file;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the width and height, so 4000x3000 becomes
		// 1000x750, a sixteenth of the pixels.
		opts.inSampleSize = 4;
		Bitmap bm = BitmapFactory.decodeFile(sourcePath, opts);
		File dataDir = getDataDir(context);
		file = new File(dataDir, destName);
		// A missing or undecodable source gives no bitmap, and nothing is written.
		if (bm == null)
			return file;
		try
		{
			OutputStream fOut = new FileOutputStream(file);

			bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Verschiebt das temporäre Bild in den Daten-Ordner des Programms
	 *
	 * @param context
	 * @param destName
	 * @return gibt einen File-Handle der erstellen Datei zurück
	 */
	public static File moveTmpImage(Context context, String destName)
	{
		File sFile = getTmpImage(context);
		File dFile = new File(getDataDir(context), destName);
		// renameTo's result is ignored, so the returned File may not exist.
		if (sFile.exists())
			sFile.renameTo(dFile);

		return dFile;
	}

	public static File getDataDir(Context context)
	{
		// The folder resource is appended to the storage path without a separator, so it must
		// begin with one. Each call creates the folder if it is missing.
		String sdcard = Environment.getExternalStorageDirectory().toString();
		File dataDir = new File(sdcard + context.getString(R.string.PREFS_EXTERNAL_DATA_FOLDER));
		createDirectory(dataDir);

		return dataDir;
	}

	public static File saveBitmapAsPng(Context context, Bitmap bitmap, String filename){

		File dataDir = getDataDir(context);
		// ".png" is appended here, while saveBitmapAsJpg uses the filename exactly as given.
		File file = new File(dataDir, filename + ".png");
		try
		{
			OutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return file;
	}

	public static File saveBitmapAsJpg(Context context, Bitmap bitmap, String filename, int quality){

		File dataDir = getDataDir(context);
		File file = new File(dataDir, filename);
		try
		{
			OutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return file;
	}

	public static File saveFile(Context cont, String content, String filename)
	{
		File dataDir = getDataDir(cont);
		String dataDirPath = dataDir.getAbsolutePath();
		File file = new File(dataDirPath, filename);
		try
		{
			OutputStream fOut = new FileOutputStream(file);

			try
			{
				// getBytes encodes with the platform default charset.
				fOut.write(content.getBytes());

				fOut.flush();
			} finally
			{
				fOut.close();
			}

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return file;
	}

	public static void deleteFile(Context context, String file)
	{
		File dataDir = FileHelper.getDataDir(context);
		File checkFile = new File(dataDir, file);
		try
		{
			// delete returns false rather than throwing when the file is absent.
			checkFile.delete();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike getDataDir, this path is in internal app storage and is not created here.
	 */
	public static String getOfflineFilesDir(Context cont){
		return cont.getApplicationContext().getFilesDir().getAbsolutePath() + "/"
			+ cont.getResources().getString(R.string.OFFLINE_FOLDER);
	}
}
