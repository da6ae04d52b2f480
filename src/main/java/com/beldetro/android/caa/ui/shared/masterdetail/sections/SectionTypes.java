/*
 * Lazily builds one Section per enum constant and caches it. Each constant names its Section class
 * through SectionTypeEnum. Sections are created with their no-argument constructor on first
 * request, so repeated calls on the same SectionTypes return the same instance.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.sections;

import com.beldetro.android.caa.utils.Logger;

import java.util.EnumMap;

public class SectionTypes<SectionTypeT extends Enum<SectionTypeT> & SectionTypes.SectionTypeEnum> {
    private final String TAG = SectionTypes.class.getSimpleName();

    private EnumMap<SectionTypeT,Section> mSections;


    public Section getSection(SectionTypeT sectionType){
        if (mSections == null){
            // The map is created on the first call, keyed by the enum class taken from the
            // constant passed in.
            mSections = new EnumMap<SectionTypeT,Section>(sectionType.getDeclaringClass());
        }
        if (!mSections.containsKey(sectionType)){
            try {
                mSections.put(sectionType, sectionType.getSectionClass().newInstance());
            } catch (Exception e) {
                // When creation fails, no entry is stored, so this call returns null and the next
                // call tries again.
                Logger.e(TAG, "Error initializing a Section Class of type " + sectionType.name(), e);
            }
        }
        return mSections.get(sectionType);
    }

    public interface SectionTypeEnum{
         Class<? extends Section> getSectionClass();
    }
}
