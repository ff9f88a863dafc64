package com.zalralor.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Prints a downloaded PDF file as it is. */
public class PDFPrintDocumentAdapter extends PrintDocumentAdapter {
	public static final String TAG = PDFPrintDocumentAdapter.class.getName();

	private final Context context;
	private final String fileName;
	private final String path;

	public PDFPrintDocumentAdapter(Context context, String fileName, String path) {
		this.context = context;
		this.fileName = fileName;
		this.path = path;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
						 LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		callback.onLayoutFinished(new PrintDocumentInfo.Builder(fileName)
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
						WriteResultCallback callback) {
		try (InputStream in = new FileInputStream(path);
			 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0 && !cancellationSignal.isCanceled())
				out.write(buf, 0, n);
			if (cancellationSignal.isCanceled())
				callback.onWriteCancelled();
			else
				callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
		} catch (Exception e) {
			L.e(TAG, "Could not print " + path, e);
			callback.onWriteFailed(e.getMessage());
		}
	}
}
