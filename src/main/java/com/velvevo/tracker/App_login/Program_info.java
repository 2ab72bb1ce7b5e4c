/*
 * Shows one of three info pages in a WebView: the caller passes a byte "pageNumber" extra that
 * picks both the toolbar title and the page loaded, and the toolbar's home button returns to the
 * previous screen.
 */
package com.velvevo.tracker.App_login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.velvevo.tracker.R;

/**
 * this activity show program info
 */
public class Program_info extends AppCompatActivity {

    private WebView webView;
    private Toolbar toolbar;
    /**
     * Stays 0 when no extras arrive, and then no branch below runs, leaving the WebView empty and
     * the default title.
     */
    private int pageNumber;
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_info_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        webView = (WebView) this.findViewById(R.id.info_webview);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // Must be sent as a byte, as Users.openProgramInfo does; Bundle.getByte returns 0 for
            // a missing key.
            pageNumber = extras.getByte("pageNumber");
        }

        // Only 1, 2 and 3 are handled; Users sends only 2 and 3.
        if(pageNumber == 1){
            getSupportActionBar().setTitle(getString(R.string.info_header1));
            webView.loadUrl("http://www.tracker-app.example/Info/Index/1");
        }else if(pageNumber == 2){
            getSupportActionBar().setTitle(getString(R.string.info_header2));
            webView.loadUrl("http://www.tracker-app.example/Info/Index/2");
        }else if(pageNumber == 3){
            getSupportActionBar().setTitle(getString(R.string.info_header3));
            webView.loadUrl("http://www.tracker-app.example/Info/Index/3");
        }

    }
    //////////////////////////////////////////////////////////////////////////////////
    //toolbar home button acts as back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // onBackPressed finishes this activity, returning to the screen that opened it.
            this.onBackPressed();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////
}
