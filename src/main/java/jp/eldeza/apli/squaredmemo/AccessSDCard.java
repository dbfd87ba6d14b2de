/*
 * Keeps memo images as files in one folder under the app's external files directory, and resolves
 * every file name against that folder. It lists the saved names in sorted order, writes raw bytes,
 * decodes a file into a Bitmap, and deletes a file.
 */
package jp.eldeza.apli.squaredmemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

// メモファイルの保存先: 外部ファイル領域のアプリ名フォルダ
public class AccessSDCard {
	private File dir = null;

	public AccessSDCard ( String folderName, Context context ) {
		// The folder is created here, with any missing parents, so later writes can open files in
		// it directly.
		this.dir = new File( context.getExternalFilesDir(null), folderName );
		this.dir.mkdirs();
	}

	// 保存済みメモのファイル名一覧(名前順)
	public ArrayList<String> getFileList () {
		ArrayList<String> list = new ArrayList<String>();
		String[] names = this.dir.list();
		// list() gives null when the folder is missing or unreadable, so callers get an empty list
		// instead.
		if ( names == null ) return list;

		// Names are sorted by String.compareTo, so upper case sorts before lower case: "Memo_…"
		// comes before "Zbroken.jpg", which comes before "a.jpg".
		Arrays.sort( names );
		list.addAll( Arrays.asList( names ) );
		return list;
	}

	// append が false なら同名ファイルを置き換える
	public void writeBytesToSD ( byte[] data, String fileName, boolean append ) {
		try {
			FileOutputStream out = new FileOutputStream( new File( this.dir, fileName ), append );
			out.write( data );
			out.close();
		} catch ( IOException e ) {
			// A failed write is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	// 読めないファイルは例外にする(null は返さない)
	public Bitmap loadBitmap ( String fileName ) throws FileNotFoundException {
		Bitmap bitmap = BitmapFactory.decodeFile( new File( this.dir, fileName ).getPath() );
		// decodeFile returns null for a missing file and also for one that is not an image.
		if ( bitmap == null ) throw new FileNotFoundException( fileName );
		return bitmap;
	}

	public void delete ( String fileName ) {
		new File( this.dir, fileName ).delete();
	}
}
