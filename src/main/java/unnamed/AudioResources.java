package unnamed;

public final class AudioResources
{
	/**
	 * Audio Resource Table
	 * 
	 * This stores a list of resource names and the media type for the binary data
	 */
	public static final String [] resourceTable = {
				"/theme.mid",				"audio/midi",
				"/sceneselect.mid",			"audio/midi",
				"/chapter1.mid",			"audio/midi",
				"/chapter2.mid",			"audio/midi",
				"/scenecompleted.mid",		"audio/midi",
				"/scenefailed.mid",			"audio/midi",
				"/storycomplete.mid",		"audio/midi",
				"/founditem.wav",			"audio/x-wav",
				"/clickfailed.wav",			"audio/x-wav",
				"/combineitems.wav",		"audio/x-wav",
				"/combineitems.mid",		"audio/midi",
               };
}
