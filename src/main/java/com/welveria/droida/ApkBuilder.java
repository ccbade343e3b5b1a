/*
 * Packages a compiled program into an installable archive, or for mode -1 just copies the binary
 * to the output path. Otherwise it streams the bundled template archive into a temporary file at
 * outputPath plus "temp", dropping native libraries that do not match the device architecture or
 * the mode. It then appends a manifest and a resource table read from assets, each patched at
 * fixed byte offsets with the name, label, version, package and mode. It also adds the program
 * binary, an optional icon, an optional zipped resources folder and overlay files. The temporary
 * file is handed to the final step, and any warnings are returned as text.
 */
package com.welveria.droida;

import a.b.a.j;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ApkBuilder
{
    public String iconPath;
    public String appName;
    public String packageName;
    public String outputPath;
    public String resourcesPath;
    public String overlayPath;
    public String appLabel;
    /**
     * Picks the export layout: -1 copies the binary unchanged, 0 stores the binary and busybox as
     * assets, and any other value stores the binary as a native library. Only 3 also writes the
     * linked-library list, and only values 0 to 9 fit the single mode digit.
     */
    public int mode;
    public int versionCode;
    
    public ApkBuilder(String appName, String packageName, String outputPath, int versionCode, String appLabel, String iconPath, String resourcesPath, String overlayPath, int mode)
    {
        this.appName = appName;
        this.packageName = packageName;
        this.outputPath = outputPath;
        this.mode = mode;
        this.iconPath = iconPath;
        this.versionCode = versionCode;
        this.appLabel = appLabel;
		this.resourcesPath = resourcesPath;
		this.overlayPath = overlayPath;
    }
    
    /**
     * Fixed byte positions in the template manifest (name, label, version code) and in the
     * template resource table (package name, mode, library list); every patch overwrites bytes in
     * place, so the templates' sizes never change.
     */
    final int nameLengthOffset = 0x4AE;
    final int labelLengthOffset = 0x500;
    final int versionCodeOffset = 0x125C;
    final int packageNameOffset = 0x1918;
    final int modeOffset = 0x1A06;
    final int listOffset = 0x1A0D;
	public final String iconEntryName = "res/drawable/icon.png";
	public final String resourcesZipEntryName = "assets/resources.zip";
	
	/**
	 * Builds a complete zip of one folder into the given memory stream, with entries prefixed by
	 * the folder's own name; closing the zip stream writes its central directory.
	 */
	public void zipDirectoryTo(String dirPath, ByteArrayOutputStream os) throws IOException
	{
		ZipOutputStream zipos;

		zipos = new ZipOutputStream(os);
		zipDirectoryContents("", dirPath, zipos, false);
		zipos.close();
		os.flush();
	}
	
	/**
	 * Leaves both streams open, so callers can keep writing later entries to the same zip stream.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte buff[] = new byte[4096];
		int len;
		while((len = in.read(buff)) != -1)
		{
			out.write(buff, 0, len);
		}
		out.flush();
	}

	/**
	 * Example: for "/a/res" holding x.png and sub/y, a false useRoot gives "res/x.png" and
	 * "res/sub/y", while a true useRoot gives "x.png" and "sub/y"; useRoot affects only the first
	 * level.
	 */
	private void zipDirectoryContents(String prefix, String dirPath, ZipOutputStream zipos, boolean useRoot) throws IOException
	{
		File dirFile = new File(dirPath);
		if(dirFile.list().length == 0)
		{
			addZipEntry(prefix, dirPath, zipos, true);
			return;
		}

		for(String file : dirFile.list())
		{
			if(prefix.equals(""))
			{
				if(useRoot)
					addZipEntry("", dirPath + "/" + file, zipos, false);
				else
					addZipEntry(dirFile.getName(), dirPath + "/" + file, zipos, false);
			}
			else
				addZipEntry(prefix + "/" + dirFile.getName(), dirPath + "/" + file, zipos, false);
		}
	}

	/**
	 * Recurses back into zipDirectoryContents for folders, so the two methods together walk the
	 * whole tree.
	 */
	private void addZipEntry(String pathInArchive, String filePath, ZipOutputStream zipos, boolean empty) throws IOException
	{
		byte[] buffer = new byte[1024];
		FileInputStream fileis;
		File file;

		file = new File(filePath);

		if(empty)
		{
			// An empty folder "/a/res/empty" reached with prefix "res" becomes the entry
			// "res/empty/"; the trailing slash marks a folder entry.
			zipos.putNextEntry(new ZipEntry(pathInArchive + "/" + file.getName() + "/"));
			return;
		}
		if(file.isDirectory())
		{
			zipDirectoryContents(pathInArchive, filePath, zipos, false);
			return;
		}
		fileis = new FileInputStream(filePath);
		try
		{
			if(!"".equals(pathInArchive))
				zipos.putNextEntry(new ZipEntry(pathInArchive + "/" + file.getName()));
			else
				zipos.putNextEntry(new ZipEntry(file.getName()));
			int count;
			while((count = fileis.read(buffer)) > 0)
			{
				zipos.write(buffer, 0, count);
			}
		}
		finally
		{
			fileis.close();
		}
	}
	
    public String buildApk(CCompilerMain context) throws IOException
    {
        
        // This path returns an empty string without checking the icon, resources or overlay paths.
        if(mode == -1) // Simple export
        {
            FileInputStream is;
            FileOutputStream os;
            is=new FileInputStream(context.binaryPath);
            os=new FileOutputStream(outputPath);
            
            try
            {
                copyStream(is, os);
                os.flush();
            }
            finally
            {
                os.close();
                is.close();
            }
            return "";
        }
        
        String outputText = "";
        // The output is first written to this temporary name; the final output path is produced
        // from it at the end.
        ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(outputPath+"temp"));
        zos.setLevel(-1);
        ZipInputStream zis;
        ZipEntry ze;
        InputStream is;
        byte buf[] = new byte[1024];
        int len = 0;
        // copy template apk entries
        zis=new ZipInputStream(context.getAssets().open("ExportEmptyApk"));
		// The "(default)" value suppresses the warning, so only a path that was given but cannot
		// be found is reported.
		String iconPath = new File(this.iconPath).exists() ? this.iconPath : null;
		if(!this.iconPath.equals("(default)") && iconPath == null)
			outputText += "\n找不到图标文件";
        
        while((ze = zis.getNextEntry()) != null)
        {
            
            // The template's icon is skipped only when a replacement exists, so the name is not
            // written twice.
            if(iconPath != null && ze.getName().equals(iconEntryName))
            {
                zis.closeEntry();
                continue;
            }
            // Each architecture folder is kept only for its matching code: 0 for armeabi, 1 for
            // x86, 2 for arm64-v8a.
            if(ze.getName().startsWith("lib"))
            {
                if(ze.getName().contains("armeabi") && ExecCommand.getarch()!=0)
                {
                    zis.closeEntry();
                    continue;
                }
                if(ze.getName().contains("x86") && ExecCommand.getarch()!=1)
                {
                    zis.closeEntry();
                    continue;
                }
                if(ze.getName().contains("arm64-v8a") && ExecCommand.getarch()!=2)
                {
                    zis.closeEntry();
                    continue;
                }
                // Keep only the libraries the chosen mode needs
                if(!(mode == 3 && ze.getName().contains("libcutehack"))
                        && !(mode == 3 && ze.getName().contains("libc4droid"))
                        && !((mode == 4 || mode == 2 || mode == 3) && ze.getName().contains("libsdl2util"))
                        && mode != 0)
                {
                    // Example: with mode 2, libsdl2util is kept while libcutehack is dropped; mode
                    // 0 keeps every library that passed the architecture checks.
                    zis.closeEntry();
                    continue;
                }
            }

			
			// A new entry is built from the name alone, so the copy uses this stream's settings
			// instead of the template entry's.
			zos.putNextEntry(new ZipEntry(ze.getName()));

			if(!ze.isDirectory())
			{
				copyStream(zis, zos);
			}
			zos.closeEntry();
			zis.closeEntry();
        }
        zis.close();

        //append manifest
        zos.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        is=context.getAssets().open("ExportManifest");
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
		int ret1;
        while((ret1 = is.read(buf))!=-1)
            bos.write(buf, 0, ret1);
        is.close();
        bos.flush();
        // From here, buf holds the whole manifest and is patched in place; the read buffer of 1024
        // bytes is no longer used.
        buf=bos.toByteArray();
        bos.close();
        
        // Example: "App" gives six UTF-16LE bytes, so the length byte is 3, the characters fill
        // offset+2 to offset+7, and a zero goes at offset+8.
        byte[] nameArray=appName.getBytes("UTF-16LE");
        buf[nameLengthOffset] = (byte)(nameArray.length/2);
        for(int i=0;i<nameArray.length;i++)
            buf[i+nameLengthOffset+2] = nameArray[i];
        buf[nameArray.length+nameLengthOffset+2] = 0;
        //version code
        buf[versionCodeOffset] = (byte)(versionCode & 0xFF);
        // Little-endian: a versionCode of 258 writes the bytes 0x02, 0x01, 0x00, 0x00.
        buf[versionCodeOffset+1] = (byte)((versionCode >> 8) & 0xFF);
        buf[versionCodeOffset+2] = (byte)((versionCode >> 16) & 0xFF);
        buf[versionCodeOffset+3] = (byte)((versionCode >> 24) & 0xFF);
        
        nameArray=appLabel.getBytes("UTF-16LE");
        buf[labelLengthOffset] = (byte)(nameArray.length/2);
        for(int i=0;i<nameArray.length;i++)
            buf[i+labelLengthOffset+2] = nameArray[i];
        buf[nameArray.length+labelLengthOffset+2] = 0;
        
        zos.write(buf);
        zos.closeEntry();
        
        //append resources
        zos.putNextEntry(new ZipEntry("resources.arsc"));
        is=context.getAssets().open("ExportResources");
        bos=new ByteArrayOutputStream();
		int ret2;
        while((ret2 = is.read(buf))!=-1)
            bos.write(buf, 0, ret2);
        is.close();
        bos.flush();
        // buf now holds the resource table and is reused afterwards as the copy buffer for the
        // binary and the icon.
        buf=bos.toByteArray();
        bos.close();
        
        // Mode digits
        buf[modeOffset] = '0';
        // Mode 2 writes the characters '0' and '2'.
        buf[modeOffset+1] = (byte)(mode + '0');
        
        // Package name
        byte[] b=packageName.getBytes("UTF-8");
        // The length is written as a single byte, followed by the UTF-8 name and a zero
        // terminator.
        buf[packageNameOffset] = (byte)b.length;
        for(int loop=0;loop<b.length;loop++)
        {
            buf[loop+packageNameOffset+1] = b[loop];
        }
        buf[b.length+packageNameOffset+1]=0;
        
        // Linked libraries list
        if(mode == 3)
        {
       		String ls = "";
			for(String l : DialogUtils.getLinkedLibs(context))
				ls += l + ",";
			// Libraries "m" and "z" give "m,z,": each name ends with a comma, and no length or
			// terminator is written.
			b = ls.getBytes("UTF-8");
            for(int loop=0;loop<b.length;loop++)
                buf[loop+listOffset] = b[loop];
        }
        
        zos.write(buf);
        zos.closeEntry();
        
        if(mode == 0)
        {
            // Append userland (executable)
            {
                // Mode 0 carries the program and busybox as plain assets instead of native
                // libraries.
                zos.putNextEntry(new ZipEntry("assets/executable"));
                is=new FileInputStream(context.binaryPath);
                while((len=is.read(buf))!=-1)
                    zos.write(buf, 0, len);
                
                is.close();
                zos.closeEntry();
            }
            
            // Append busybox
            {
                zos.putNextEntry(new ZipEntry("assets/busybox"));
                is=new FileInputStream(DialogUtils.getFilesDirPath(context)+"busybox");
                copyStream(is, zos);
                is.close();
                zos.closeEntry();
            }
        }
        else
        {
            // The entry name follows the same architecture codes used to filter the template
            // libraries.
            if(ExecCommand.getarch()==0)
            {
                zos.putNextEntry(new ZipEntry("lib/armeabi/libapplication.so"));
            }
            if(ExecCommand.getarch()==1)
            {
                zos.putNextEntry(new ZipEntry("lib/x86/libapplication.so"));
            }
            if(ExecCommand.getarch()==2)
            {
                zos.putNextEntry(new ZipEntry("lib/arm64-v8a/libapplication.so"));
            }
            is=new FileInputStream(context.binaryPath);
            while((len=is.read(buf))!=-1)
                zos.write(buf, 0, len);
            
            is.close();
            zos.closeEntry();
        }
        
        // Export icon
        if(iconPath != null)
        {
            zos.putNextEntry(new ZipEntry(iconEntryName));
            is=new FileInputStream(iconPath);
            while((len=is.read(buf))!=-1)
                zos.write(buf, 0, len);
            
            is.close();
            zos.closeEntry();
        }
        
		// "(none)" suppresses the missing-folder warning; the field is then replaced by the
		// checked path or null.
		String resourcesPath = new File(this.resourcesPath).exists() ? this.resourcesPath : null;
        if(!this.resourcesPath.equals("(none)") && resourcesPath == null)
            outputText += "\n找不到资源文件夹";
		this.resourcesPath = resourcesPath;
        if(this.resourcesPath != null && new File(this.resourcesPath).exists())
		{
            zos.putNextEntry(new ZipEntry(resourcesZipEntryName));
			ByteArrayOutputStream bbos = new ByteArrayOutputStream();
			// The folder is zipped in memory first and written as a single nested zip entry.
			zipDirectoryTo(this.resourcesPath, bbos);
			bbos.writeTo(zos);
			bbos.close();
            zos.closeEntry();
		}
        
		String overlayPath = new File(this.overlayPath).exists() ? this.overlayPath : null;
        if(!this.overlayPath.equals("(none)") && overlayPath == null)
            outputText += "\n找不到重叠文件夹";
		this.overlayPath = overlayPath;
        if(this.overlayPath != null && new File(this.overlayPath).exists())
		{
			// Overlay files go to the archive root with their relative paths; a path that matches
			// an earlier entry makes ZipOutputStream throw a duplicate-entry exception.
			zipDirectoryContents("", this.overlayPath, zos, true);
		}
		
        zos.flush();
        zos.close();
        
        // The temp file is deleted only if signing succeeds. A failure is thrown on, so the export
        // is reported as failed.
        try
        {
            j signer=new j();
            signer.a("testkey");
            signer.a(outputPath+"temp", outputPath);
            new File(outputPath+"temp").delete();
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
        
        // Empty when nothing was missing; otherwise it holds one newline-prefixed message for each
        // missing path.
        return outputText;
    }
    
}
