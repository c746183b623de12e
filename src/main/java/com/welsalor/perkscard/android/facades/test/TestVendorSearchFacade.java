/*
 * Serves vendor search results and vendor detail from bundled asset files instead of the network.
 * Each asset is read whole into a string and parsed by the same mappers the web facade uses. A
 * mapping failure is printed and yields null. The location search, URL lookup and favorites throw
 * a RuntimeException instead of returning data.
 */
package com.welsalor.perkscard.android.facades.test;

import android.content.Context;
import android.content.res.AssetManager;

import com.welsalor.perkscard.android.facades.VendorSearchFacade;
import com.welsalor.perkscard.android.mappers.VendorSearchResultMapper;
import com.welsalor.perkscard.android.mappers.VendorWrapperResultMapper;
import com.welsalor.perkscard.android.models.Vendor;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;
import com.welsalor.perkscard.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class TestVendorSearchFacade implements VendorSearchFacade {
    private static final String TAG = TestVendorSearchFacade.class.getSimpleName();

    private Context mContext;

    public TestVendorSearchFacade(Context context) {
        mContext = context;
    }

    /**
     * The search terms are ignored, so every call returns the same canned result set.
     */
    @Override
    public VendorSearchWrapper searchVendors(VendorSearchTerms searchTerms) throws GeneralSecurityException {
        AssetManager assetManager = mContext.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("test_vendor_search_results_v2.txt");
        } catch (IOException e) {
            Logger.getInstance().logException(TAG, "Error loading test_vendor_search_results_v2.txt", e);
        }

        String testVendorSearchResults = readTextFile(inputStream);
        VendorSearchResultMapper mapper = new VendorSearchResultMapper();

        VendorSearchWrapper wrapper = null;
        try {
            // Any mapping exception is printed and swallowed, leaving the returned wrapper null.
            wrapper = mapper.Map(testVendorSearchResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wrapper;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. An
     * IOException is swallowed, so the text read up to that point is still returned. The bytes are
     * decoded with the platform default charset.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return outputStream.toString();
    }

    @Override
    public VendorSearchWrapper searchVendors(String location, double geoLat, double geoLong, String category) throws GeneralSecurityException{
        // Throws an unchecked exception, which callers cannot catch through the declared
        // GeneralSecurityException.
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Vendor searchVendors(int vendorId) throws GeneralSecurityException {
        AssetManager assetManager = mContext.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("test_vendor_detail.json");
        } catch (IOException e) {
            Logger.getInstance().logException(TAG, "Error loading test_vendor_detail.json", e);
        }

        String testVendorDetail = readTextFile(inputStream);
        VendorWrapperResultMapper mapper = new VendorWrapperResultMapper();

        Vendor vendor = null;
        try {
            vendor = mapper.Map(testVendorDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendor;
    }

    @Override
    public Vendor searchVendors(String url) throws GeneralSecurityException{
        throw new RuntimeException("Not implemented");
    }

    @Override
    public VendorSearchWrapper getFavorites() throws GeneralSecurityException{
        throw new RuntimeException("Not implemented");
    }

}
