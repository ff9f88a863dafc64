package com.CyroDor;

import android.content.DialogInterface;
import android.widget.Toast;


class SectionSelectListener implements android.content.DialogInterface.OnClickListener {
    CyroDor _p;

    SectionSelectListener(CyroDor p) {
        _p = p;
    }

    public void onClick(DialogInterface dialog, int which) {
        System.out.println("onClick fired...");
        String localSectionName = CyroDor.fixtureList.get(which).sectionName;
        System.out.println("" + localSectionName + " selected");
        CyroDor.statusMessage = localSectionName;
        System.out.println("myFixtureKey" + ": " + CyroDor.statusMessage);
        SectionItem myFixture = new SectionItem(_p);
        for (SectionItem currentSection : CyroDor.fixtureList) {
            if (currentSection.sectionName == CyroDor.statusMessage) {
                myFixture = currentSection;
            }
        }
        System.out.println("myFixture is " + myFixture.sectionName);
        CyroDor.showController.universe = myFixture.sectionUniverse;
        CyroDor.showController.fixture = myFixture.sectionFixture;
        System.out.println(
                "Universe set: " + CyroDor.showController.universe +
                        " | Fixture set: " + CyroDor.showController.fixture);
        Toast.makeText(
                _p,
                "You're in Section: " + CyroDor.statusMessage,
                Toast.LENGTH_LONG
        ).show();
        CyroDor.sectionSelected = true;
        _p.updateWaitingText();
    }
}
