package tasks;

import android.os.AsyncTask;

import dataAccess.WebServiceControl;

import interfaces.OnDownloadTaskListener;

/**
 * Downloads a DVIR report's PDF from the DVIR server into the album directory; the listener gets
 * the file name, or "" when the download failed.
 */
public class DownloadTask extends AsyncTask<String, Void, String>
{
    private OnDownloadTaskListener _listener;

    @Override
    protected String doInBackground(String... params)
    {
        Boolean downloaded = WebServiceControl.DownloadPDFFile(params[0]);
        return downloaded != null && downloaded ? params[0] : "";
    }

    @Override
    protected void onPostExecute(String fileName)
    {
        if (_listener != null)
            _listener.onDownloadFinished(fileName);
    }

    public void setListener(OnDownloadTaskListener listener)
    {
        this._listener = listener;
    }
}
