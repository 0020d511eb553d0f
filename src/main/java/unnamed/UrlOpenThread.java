/*
 * Background thread that reads the catalog URL property, asks the platform to open it and ignores
 * any exception the request throws.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

final class UrlOpenThread extends Thread
{
	private final MenuScreen2 owner;
	
	UrlOpenThread(final MenuScreen2 owner)
	{
		this.owner = owner;
	}
	
    public final void run() 
    {
        String url = ((MIDlet)AppMidlet.instance).getAppProperty("UNITYGAMECATALOGURL");

		try
		{
    		((MIDlet)AppMidlet.instance).platformRequest(url);
		}
		catch(final Exception ex)
		{
		}
    }
}
