/*
 * Reports, through a sink callback, the names of voices usable offline for one app language code
 * once the engine's readiness is known. A voice is kept when its locale's language matches the
 * language of the tag mapped from the code, unless it needs a network connection or is flagged
 * notInstalled. The callback runs in every case and receives an empty list when the engine is not
 * ready or listing throws.
 */
package app.alarm;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class VoiceListCollector implements Function1 {
    public final SinkCallback callback;
    public final String lang;

    public VoiceListCollector(SinkCallback callback, String lang) {
        this.callback = callback;
        this.lang = lang;
    }

    /** Delivers the names of installed offline voices for the language, or an empty list. */
    @Override
    public final Object invoke(Object obj) {
        boolean ready = (Boolean) obj;
        // Stays empty unless the engine is ready and listing succeeds.
        List names = EmptyList.INSTANCE;
        if (ready) {
            try {
                TextToSpeech textToSpeech = SoundPlayer.tts;
                // getVoices may return null, which is treated like an empty set.
                Iterable voices = textToSpeech != null ? textToSpeech.getVoices() : null;
                if (voices == null) {
                    voices = EmptySet.INSTANCE;
                }
                Iterator it2 = voices.iterator();
                ArrayList arrayList2 = new ArrayList();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    String language = ((Voice) next).getLocale().getLanguage();
                    Intrinsics.checkNotNullParameter(lang, "lang");
                    // Codes missing from the map fall back to en-US, so they list English voices;
                    // the tag is looked up again for each voice and gives the same result every
                    // time.
                    String localeTag = AlertMessages.localeCodes.get(lang);
                    if (localeTag == null) {
                        localeTag = "en-US";
                    }
                    Locale forLanguageTag = Locale.forLanguageTag(localeTag);
                    Intrinsics.checkNotNullExpressionValue(forLanguageTag, "forLanguageTag(...)");
                    // Only the language part is compared, so an en-GB voice matches the tag en-US
                    // because both have the language "en".
                    if (!Intrinsics.areEqual(language, forLanguageTag.getLanguage()) || ((Voice) next).isNetworkConnectionRequired() || ((Voice) next).getFeatures().contains("notInstalled")) {
                        continue;
                    }
                    arrayList2.add(next);
                }
                ArrayList arrayList3 = new ArrayList();
                Iterator it3 = arrayList2.iterator();
                while (it3.hasNext()) {
                    arrayList3.add(((Voice) it3.next()).getName());
                }
                // Names are kept in the engine's iteration order.
                names = CollectionsKt.toList(arrayList3);
            } catch (Exception unused) {
            }
        }
        // Called outside the try, so the sink still hears back after an exception.
        this.callback.invoke(names);
        return Unit.INSTANCE;
    }
}
