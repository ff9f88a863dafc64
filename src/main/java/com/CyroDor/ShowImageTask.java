package com.CyroDor;

import android.view.View;

final class ShowImageTask implements Runnable {
	@Override
	public void run() {
		if (!CyroDor.showController.started)
			return;
		String imageUrl=CyroDor.ShowContentServer+CyroDor.contentFolder+CyroDor.accountsFolder+CyroDor.AccountNumber+"/"+CyroDor.imagesFolder+
				ShowController.effectId+"/"+ShowController.effectValue+".gif";
		
			

				ShowController.text = "";
				CyroDor.welcomeText.setText("");
				try {
					if (!ShowController.hidden) {

						if (CyroDor.webView.getVisibility() == View.VISIBLE)
							CyroDor.webView.setVisibility(View.INVISIBLE);

						CyroDor.loadImage(imageUrl,CyroDor.slideImage);

					} else {
						CyroDor.slideImage.setImageResource(android.R.color.transparent);
						String htmlData="<body><table width=100% height=100% align=center valign=center><tr><td><object data=\""+imageUrl+"\" type=\"image/png\" style=\"position:absolute;margin:auto;top:0;bottom:0left:0;right:0;width:100%;height:100%;border-style:none;outline:none;\"><img src = \""+CyroDor.ShowContentServer+CyroDor.contentFolder+CyroDor.accountsFolder+CyroDor.AccountNumber+"/"+CyroDor.imagesFolder+"transparent.gif\" style=\"position:absolute;margin:auto;top:0;bottom:0left:0;right:0;width:100%;height:100%;border-style:none;outline:none;\"/></object></td></tr></table></body>";
						CyroDor.webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html",
								"UTF-8",null);
						CyroDor.webView.setBackgroundColor(0x00000000);
						CyroDor.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						CyroDor.webView.setVisibility(View.VISIBLE);

					}
				} catch (Exception e) {
				}

			
	}

}
