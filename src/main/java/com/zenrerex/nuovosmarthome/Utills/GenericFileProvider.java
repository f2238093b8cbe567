package com.zenrerex.nuovosmarthome.Utills;

import android.support.v4.content.FileProvider;

/**
 * Class to generate generic file URIs for FileProviders.
 */

public class GenericFileProvider extends FileProvider {
}
