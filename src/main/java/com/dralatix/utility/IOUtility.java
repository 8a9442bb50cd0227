package com.dralatix.utility;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

public class IOUtility {

	private static final String TAG =IOUtility.class.getSimpleName();
	/**
	 * Points at the app's private data folder, built from the package name.
	 */
	private static final String store="/data/data/"+Globals.CUSTOM.PACKAGE_NAME+"/";
	private static final String FOLDER_NAME = "/DralaTix/";
	
	public static final void writeToXml(String tag,XmlSerializer serial,String filename) throws IllegalArgumentException, IllegalStateException, IOException {
		final StringWriter writer = new StringWriter();
		serial.setOutput(writer);
		serial.startDocument("UTF-8", true);
		serial.startTag("",tag);
		serial.endTag("", tag);
		serial.endDocument();
		String str = writer.toString();
		File file = new File(store+filename);
		
		// The XML document holds only an empty root element named by tag, and it overwrites any
		// file of that name in store.
		FileOutputStream fos = new FileOutputStream(store+filename);
		Writer out = new OutputStreamWriter(fos,"UTF-8");
		try {
			out.write(str);
		} finally {
			out.close();
		}
		
		
	}
	
	public static final void writeFileToExternal(Context context,String filePath){
		
	}
	public static final String writeAssetToExternal(Context context,String assetName) throws IOException{
		File file = Environment.getExternalStorageDirectory();
		String externalPath = file.getPath()+"/download/";
		return writeFileFromAsset(context, assetName, externalPath);
	}

	public static final String writeFileFromAsset(Context context,String assetName,String writeTo) throws IOException{
		// Open the asset as the input stream
		InputStream myInput = context.getAssets().open(assetName);
		// Target folder, the app's data folder by default
		File f;
		// An empty target falls back to the private data folder. writeTo must end with "/" because
		// the asset name is appended directly.
		if(TextUtils.isEmpty(writeTo)){
			writeTo = store;
		}
		f = new File(writeTo);
		if(!f.exists()){
			// mkdir creates only the last folder level; a missing parent makes the
			// FileOutputStream below fail.
			f.mkdir();
		}

		// Open the target file as the output stream
		OutputStream myOutput = new FileOutputStream(writeTo+assetName);
//		 transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
//		 Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		return writeTo+assetName;
	}
	
	public static boolean createTextFile(String pathToFile, String outputText) 
	{
		File aFile = new File(pathToFile);
		if(aFile.exists())
		{
			aFile.delete();
		}
		boolean success = false;
		try 
		{
			// Any existing file is deleted first so the text replaces it and is not appended.
			aFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(aFile);
			PrintStream ps = new PrintStream(fos);
			ps.println(outputText);
			ps.close();
			success = true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Get the unique file name for downloading a file.
	 * @param context - The current activity.
	 * @param docUrl - The download URL.
	 * @return The name for the file to be downloaded to on external storage.
	 */
	public static String getUniqueFileNameForDownload(Context context, String docUrl) {
		// A "http" prefix is added so the same address written with or without a scheme gives the
		// same hash.
		if (!docUrl.startsWith("http"))
			docUrl = "http://" + docUrl;
		
		File file = Environment.getExternalStorageDirectory();
		
		int indexOfLastSlash = docUrl.lastIndexOf("/");
		String docFileName = docUrl.substring(indexOfLastSlash + 1);
		// The cleaned query string is never used; the name depends only on the URL's hashCode.
		if (docFileName.lastIndexOf("?") != -1) {
			int indexOfQuestionMark = docFileName.lastIndexOf("?");
		    String params = docFileName.substring(indexOfQuestionMark + 1);
		    params = params.replace(" ", "_");
		    params = params.replace(".", "_");
		}
		
		String docHash = String.valueOf(docUrl.hashCode());
		
		// Example: AppName "App" and a hash of 123 give "App_123". No extension is added here; the
		// download appends one from the content type.
		String uniqueDocFileName = context.getString(R.string.AppName) + "_" + docHash;
		
		
		return uniqueDocFileName;
	}
	
	
	public static String getFilePath(Context context, String url){
		File file = Environment.getExternalStorageDirectory();
		String docFileName = IOUtility.getUniqueFileNameForDownload(context,url);
		
		return file.getPath() + FOLDER_NAME+ docFileName;
	}
	
	/**
	 * Find a file in that directory on external storage for the download
	 * URL if it exists.
	 * @param context - The current activity.
	 * @param docUrl - The download URL.
	 * @return true if document is already downloaded, else false.
	 */
	public static boolean isDocumentExistent(Context context, String docUrl) {
		if (!docUrl.startsWith("http"))
			docUrl = "http://" + docUrl;
		
		File file = Environment.getExternalStorageDirectory();
		String docFileName = getUniqueFileNameForDownload(context,docUrl);
		File fileDirectory = new File(file.getPath() + FOLDER_NAME);
		if(!fileDirectory.exists()){
			fileDirectory.mkdirs();
		}
		FilenameFilter filenameFilter = new SearchFile(docFileName);
		// SearchFile picks files by this base name, so a downloaded file with any appended
		// extension still counts as a match.
		File[] files = fileDirectory.listFiles(filenameFilter);
		
		File foundFile = null;
		if(files!=null && files.length!=0){
			foundFile = files[0];
			if (files.length > 1) {
				Log.e(TAG, "There are more than one file named : " + docFileName + " in the folder " + file.getPath() + FOLDER_NAME );
			}	
		}
		
		//Delete the file if its a folder
		if(foundFile!=null && foundFile.isDirectory()){
			// A folder carrying the name is deleted and then reported as missing. delete() fails
			// for a non-empty folder, which then counts as existing.
			foundFile.delete();
		}
		
		return foundFile == null ? false : foundFile.exists();
	}
	
	/**
	 * Get the content type of the ".x" format.
	 * @param contentType - The full header content type.
	 * @return The content type with the ".x" format.
	 */
	public static String getContentType(String contentType) {
		if (contentType != null) {
			int indexOfSlash = contentType.lastIndexOf("/");
			// Example: "application/pdf" becomes ".pdf". Office types are mapped to fixed
			// extensions, and a "; charset=..." suffix is removed.
			contentType = contentType.substring(indexOfSlash + 1);
			
			// add the "." in front
			contentType = "." + contentType;
			
			if (contentType.contains(".vnd.openxmlformats-officedocument.spreadsheetml"))
				contentType = ".xlsx";
			else if (contentType.contains(".vnd.openxmlformats-officedocument.presentationml"))
				contentType = ".pptx";
			else if (contentType.contains(".vnd.openxmlformats-officedocument"))
				contentType = ".docx";
			else if (contentType.contains(".vnd.ms-powerpoint"))
				contentType = ".ppt";
			else if (contentType.contains(".vnd.ms-excel"))
				contentType = ".xls";
			else if (contentType.contains(".msword"))
				contentType = ".doc";
			else if (contentType.endsWith("; charset=binary")) 
				contentType = contentType.replace("; charset=binary", "");
			else if (contentType.contains("; charset=")) {
				int indexOfCharset = contentType.indexOf("; charset=");
				contentType = contentType.substring(0, indexOfCharset);
			}
		}
		
		return contentType;
	}
}
