/*
 * Lists the section types an entity screen can offer. Each value is tied to the Section subclass
 * that supplies its title, detail fragment, detail activity, analytics label and visibility, and
 * getSectionClass exposes that class through the SectionTypes.SectionTypeEnum interface.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.SectionTypes;

public enum EntitySectionType implements SectionTypes.SectionTypeEnum {
    FEED(FeedSection.class),
    SCHEDULE(ScheduleSection.class),
    TV_ROOMS(TvRoomsSection.class),
    CAST_AND_CREW(CastAndCrewSection.class),
    RELATED(RelatedSection.class),
    SIMILAR(SimilarShowsSection.class),
    ON_DEMAND(OnDemandSection.class);


    private final Class<? extends Section> mSectionClass;

    private EntitySectionType(Class<? extends Section> sectionClass) {
        mSectionClass = sectionClass;
    }

    @Override
    public Class<? extends Section> getSectionClass() {
        return mSectionClass;
    }

}
