/*
 * Picks the layers and the artwork info to show for the device language. It reads both a
 * multi-language JSON format and an older single-video format. Gson fills the flags and the
 * languages map. setOldFormatMetadata, or the first call to getLanguageList, runs
 * createLanguageArrayList, which turns that map into languageList: "default" first, then the
 * device language when the map has it. When the map is missing, a one-layer map is first built
 * from the old metadata. getLocalizedVideo3D and getLocalizedInfo read languageList directly. They
 * prefer the device language, then "default", then the old-format metadata, so the list must be
 * built before they can use the new format.
 */
package com.solvovex.data.mixedlayers;

import com.solvovex.data.VideoMetadata;
import com.solvovex.utils.LayerComparator;
import com.solvovex.utils.LogService;
import com.solvovex.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MixedTypeMetadata {
    /**
     * The tag takes the simple name of TypedVideo3D, so log lines from this class appear under
     * that name.
     */
    private static final String TAG = TypedVideo3D.class.getSimpleName();

    @SerializedName("useHeadphones")
    @Expose
    private Integer useHeadphones;

    @SerializedName("noFading")
    @Expose
    private int noFading = 0;

    @SerializedName("minContentVersion")
    @Expose
    private Integer minContentVersion;

    @SerializedName("extendedTracking")
    @Expose
    private Integer extendedTracking;

    @SerializedName("languageList")
    @Expose
    private List<Language> languageList = null;

    @SerializedName("languages")
    @Expose
    private HashMap<String, Language> languages = null;

    /**
     * Set only through setOldFormatMetadata. It is the fallback source of headphones, layers and
     * info when the new-format fields are absent.
     */
    private VideoMetadata oldFormatMetadata = null;

    public Integer getUseHeadphones() {
        return useHeadphones;
    }

    public void setUseHeadphones(Integer useHeadphones) {
        this.useHeadphones = useHeadphones;
    }

    /**
     * A missing value defers to the old-format metadata, or gives false when there is none.
     * Otherwise only 1 means true, so 0 or 2 gives false.
     */
    public boolean isUseHeadPhones() {
        if (useHeadphones == null) {
            if (oldFormatMetadata != null)
                return oldFormatMetadata.isUseHeadphones();
            else return false;
        }
        return (useHeadphones == 1);
    }

    public int getNoFading() {
        return noFading;
    }

    public void setNoFading(int noFading) {
        this.noFading = noFading;
    }

    /**
     * Writes 1 into the field when the JSON had no value. After the first call, toString shows 1
     * instead of null.
     */
    public Integer getMinContentVersion() {
        if (minContentVersion == null)
            minContentVersion = 1;
        return minContentVersion;
    }

    public void setMinContentVersion(Integer minContentVersion) {
        this.minContentVersion = minContentVersion;
    }

    public Integer getExtendedTracking() {
        return extendedTracking;
    }

    public void setExtendedTracking(Integer extendedTracking) {
        this.extendedTracking = extendedTracking;
    }

    /**
     * Only the value 1 counts as enabled; null and every other number give false.
     */
    public boolean isExtendedTracking() {
        if (extendedTracking == null) {
            return false;
        } else {
            return (extendedTracking == 1);
        }

    }

    /**
     * Builds the list only on first access and then returns the same list. Later changes to
     * languages are not reflected until createLanguageArrayList runs again.
     */
    public List<Language> getLanguageList() {
        if (languageList == null)
            createLanguageArrayList();
        return languageList;
    }

    public void setLanguageList(List<Language> languageList) {
        this.languageList = languageList;
    }

    public HashMap<String, Language> getLanguages() {
        return languages;
    }

    public void setLanguages(HashMap<String, Language> languages) {
        this.languages = languages;
    }

    public VideoMetadata getOldFormatMetadata() {
        return oldFormatMetadata;
    }

    /**
     * Rebuilding right away keeps languageList in step with the new metadata. When languages is
     * null, the argument must be non-null, because createDefaultLanguageList reads from it.
     */
    public void setOldFormatMetadata(VideoMetadata oldFormatMetadata) {
        this.oldFormatMetadata = oldFormatMetadata;
        createLanguageArrayList();
    }

    /**
     * The getDefaultLanguage check means a list with no "default" entry skips the device search
     * and falls to the old format. Example: with [default, fr], a French device gets the fr layers
     * and a German device gets default's layers.
     */
    public TypedVideo3D getLocalizedVideo3D() {
        if (languageList != null && languageList.size() != 0 && (getDefaultLanguage() != null)) {
            String deviceLanguage = Utils.getDeviceLanguageCode();
            LogService.log("devicelang--", "devicelang=" + deviceLanguage);
            for (int i = 0; i < languageList.size(); i++) {
                if (languageList.get(i).getCode().equalsIgnoreCase(deviceLanguage)) {
                    // The layers are copied into a new list before sorting, so the Language keeps
                    // its own order.
                    TypedVideo3D v = new TypedVideo3D(new ArrayList<>(languageList.get(i).getTypedLayers()));
                    Collections.sort(v, new LayerComparator());
                    return v;
                }
            }
            //in case 1 language code is sent from server, if language code isn't 'default' as well - take default
            TypedVideo3D v = getDefaultLanguage();
            Collections.sort(v, new LayerComparator());
            return v;
        }
        // Converts each old-format layer into a video TypedLayer placed at "0,0,depth".
        return new TypedVideo3D(oldFormatMetadata.getLocalizedVideo3D());
    }

    /**
     * Returns a fresh copy of the layers of the first entry whose code is "default", ignoring
     * case. Returns null when no such entry exists.
     */
    private TypedVideo3D getDefaultLanguage() {
        if (languageList != null) {
            for (int i = 0; i < languageList.size(); i++) {
                if (languageList.get(i).getCode().equalsIgnoreCase("default")) {
                    return new TypedVideo3D(new ArrayList<>(languageList.get(i).getTypedLayers()));
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MixedTypeMetadata{" +
                "'useHeadphones=" + useHeadphones + '\'' +
                ", minContentVersion=" + minContentVersion + '\'' +
                ", extendedTracking=" + extendedTracking + '\'' +
                ", languageList=" + languageList + '\'' +
                ", languages=" + languages + '\'' +
                ", oldFormatMetadata=" + oldFormatMetadata + '\'' +
                '}';
    }

    /**
     * Replaces languageList with a new list of one or two entries: "default" first, then the
     * device language only when the map has that exact key. The map lookup is case-sensitive,
     * unlike the later equalsIgnoreCase searches. The list shares the map's Language objects
     * rather than copying them. setCode overwrites each entry's code with its map key.
     */
    public void createLanguageArrayList() {
        languageList = new ArrayList<Language>();
        String deviceLanguage = Utils.getDeviceLanguageCode();

        languageList.clear();
        if (languages == null) { //This is old version metadata or out of languages we dont support format
            languages = createDefaultLanguageList();
        }

        if (languages.get(deviceLanguage) == null) {
            LogService.log(TAG, "--me, languages.get(deviceLanguage)=" + languages.get(deviceLanguage));
            LogService.log(TAG, "--me, languages.get(deviceLanguage) ... =" + languages + "   deviceLanguage=" + deviceLanguage);
            // The device language is not in the map, so only the default entry is listed.
            languageList.add(languages.get("default"));
            languageList.get(0).setCode("default");
        } else {
            languageList.add(languages.get("default"));
            languageList.get(0).setCode("default");
            languageList.add(languages.get(deviceLanguage));
            languageList.get(1).setCode(deviceLanguage);
            LogService.log(TAG, "languages.get(deviceLanguage)=" + languageList);
        }
        LogService.log(TAG, "languageList=" + this.languageList);
    }

    /**
     * Builds a one-entry map under "default". It holds a single video layer at the origin with no
     * rotation and unit scale, and takes its file and transparency settings from the old metadata.
     */
    private HashMap<String, Language> createDefaultLanguageList() {
        Language defaultLanguage = new Language();
        oldFormatMetadata.getVideo3D().get(0);
        TypedLayer typedLayer = new TypedLayer();


        typedLayer.setType("video");
        // The old format stores transparency as a boolean, and TypedLayer stores it as 1 or 0.
        typedLayer.setIsTransparent(oldFormatMetadata.getIsTransparent() ? 1 : 0);
        typedLayer.setFilename(oldFormatMetadata.getVideo());
        typedLayer.setPosition("0,0,0");
        typedLayer.setRotation("0,0,0");
        typedLayer.setScale("1,1,1");
        typedLayer.setColorTransparent(oldFormatMetadata.getColorTransparent());
        typedLayer.setThresholdTransparent(oldFormatMetadata.getThresholdTransparent());

        ArrayList<TypedLayer> typedLayers = new ArrayList<TypedLayer>();
        typedLayers.add(typedLayer);
        defaultLanguage.setLayers(typedLayers);
        HashMap<String, Language> temp = new HashMap<String, Language>(1);
        temp.put("default", defaultLanguage);

        return temp;
    }

    /**
     * Walks the whole list. A device-language match always assigns tempInfo, while "default" fills
     * it only when it is still null. With [default, fr] on a French device, default's info is
     * taken at index 0 and then replaced by fr's at index 1. If fr's info is null, that
     * replacement resets tempInfo to null, and the old-format info, or null, is returned.
     */
    public com.solvovex.data.Info getLocalizedInfo(){
        String deviceLanguage = Utils.getDeviceLanguageCode();
        if (languageList != null && languageList.size() != 0 && (getDefaultLanguage() != null)) {
            com.solvovex.data.Info tempInfo = null;
            for (int i = 0; i < languageList.size(); i++) {
                if (languageList.get(i).getCode().equalsIgnoreCase(deviceLanguage)) {
                    tempInfo = languageList.get(i).getInfo();
                }
                if (languageList.get(i).getCode().equalsIgnoreCase("default") && tempInfo == null) {
                    tempInfo = languageList.get(i).getInfo();
                }
            }
            if (tempInfo == null && oldFormatMetadata != null) {
                return oldFormatMetadata.getLocalizedInfo();
            } else {
                return tempInfo;
            }

        } else if (oldFormatMetadata != null) {
            return oldFormatMetadata.getLocalizedInfo();
        } else {
            return null;
        }
    }

}
