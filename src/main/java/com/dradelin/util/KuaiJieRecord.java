/*
 * Persists one boolean flag in a private file in the app's files directory. writeKuaiJie
 * overwrites the file with the flag, and readKuaiJie reads it back from the same location, because
 * openFileOutput writes under getFilesDir. A missing file or a failed read makes readKuaiJie
 * return true, so true is the value before anything has been written.
 */
package com.dradelin.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class KuaiJieRecord {
	public static String STRING_ID = "System_icon.bin";
	
	public static boolean readKuaiJie(Context context) {
		String filename = context.getFilesDir().toString() + "/" + STRING_ID;
		try {
			if (Tool.fileIsExists(filename)) {
				File file = new File(filename);
				FileInputStream fis = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(fis);
				boolean isFirst = dis.readBoolean();
				dis.close();
				fis.close();
				return isFirst;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public static void writeKuaiJie(Context context, boolean isFirst) {
		try {
			// MODE_PRIVATE replaces any earlier content instead of appending to it.
			OutputStream os = context.openFileOutput(STRING_ID, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeBoolean(isFirst);
			dos.flush();
			dos.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
