/*
 * Turns a watch alert into a localized sentence. formatAlert and formatChangeAlert choose a
 * template slot from the watch kind, the direction flag, or the sign and size of the change. They
 * pass that slot and a display percent to formatMessage or messageWithMove. Both paths end in
 * fillTemplate, which picks the locale's array from the shared templates map, falls back to the
 * English array, and replaces the {n}, {p} and {w} placeholders. For pump and dump alerts the
 * window phrase is first read from the same locale array, then spliced in as {w}. localeCodes
 * pairs each template language with a full locale tag.
 */
package app.alarm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Localized alert texts. {@code localeCode} selects the template set ("en", "sk", "cs", ...);
 * a code without templates falls back to English.
 */
public abstract class AlertMessages {

    // Template indices into the per-locale array.
    //  0-4    : rising, flying, to the moon, falling, crashing
    //  5,6    : price target reached / fell below price level
    //  7,8    : up / down from entry
    //  9,10   : market cap target reached / fell below level
    // 11,12   : liquidity rising / draining
    // 13,14   : pumping / dumping within a window ({w})
    // 15-17   : window words: five minutes, one hour, today
    // 18      : trading started
    private static final int RISE = 0, FLYING = 1, MOON = 2, FALL = 3, CRASH = 4;
    /**
     * The price slots, like the market-cap and liquidity slots (9 to 12), carry no {p}
     * placeholder. That is why their callers pass window 24 and a zero percent.
     */
    private static final int PRICE_UP = 5, PRICE_DOWN = 6;
    /**
     * Slots 7 and 8 serve the "pct" kind: the sign of the measured change picks between them, and
     * the configured alertPct is the number printed.
     */
    private static final int PCT_UP = 7, PCT_DOWN = 8;
    private static final int MCAP_UP = 9, MCAP_DOWN = 10;
    private static final int LIQ_UP = 11, LIQ_DOWN = 12;
    /**
     * Slots 13 and 14 are the only templates with a {w} placeholder. They are filled through
     * messageWithMove so that a window phrase lands there.
     */
    private static final int PUMP = 13, DUMP = 14;
    /**
     * These three slots hold bare phrases with no placeholders, so running them through
     * formatMessage returns the phrase unchanged. No constant names slot 18; it is reached only by
     * passing the number 18 itself.
     */
    private static final int IN_FIVE_MINUTES = 15, IN_ONE_HOUR = 16, TODAY = 17;

    /** Change alert: 200 or more is "to the moon", 100 or more "flying", above 0 "up"; -50 or less "crashing", else "down". */
    public static String formatChangeAlert(String localeCode, String name, double change, int shownPct) {
        // Ties go upward: exactly 200 is moon, exactly 100 is flying and exactly -50 is crashing.
        // Zero is not above 0, so it reads as falling, and so does NaN, because every comparison
        // with NaN is false. change only picks the template; the percent shown is shownPct.
        int idx = change >= 200.0 ? MOON : change >= 100.0 ? FLYING : change > 0.0 ? RISE : change <= -50.0 ? CRASH : FALL;
        // Window index 16 has the 8 bit clear, so shownPct is kept as the displayed percent.
        return formatMessage(localeCode, idx, name, shownPct, 16);
    }

    /**
     * Render the alert for {@code watchKind} in the user's locale; {@code up} picks the direction
     * of price, market-cap and liquidity alerts, the sign of {@code pct} that of percent alerts.
     */
    public static String formatAlert(String localeCode, String name, String watchKind,
                                     boolean up, double pct, int alertPct) {
        // A null watchKind throws NullPointerException from the string switch. An unrecognized
        // kind falls to the default branch and is rendered as a pump or dump "today". Where a sign
        // is read from pct, zero counts as upward and NaN as downward, because NaN >= 0.0 is
        // false.
        switch (watchKind) {
            // Window 24 has the 8 bit set, so formatMessage passes 0 as the percent; the liquidity
            // templates print none anyway.
            case "liq":    return formatMessage(localeCode, up ? LIQ_UP : LIQ_DOWN, name, 0, 24);
            case "pct":    return formatMessage(localeCode, pct >= 0.0 ? PCT_UP : PCT_DOWN, name, alertPct, 16);
            // ch6h only uses the plain up and down slots. A large six-hour move therefore never
            // reads as flying, moon or crashing, unlike in formatChangeAlert.
            case "ch6h":   return formatMessage(localeCode, pct >= 0.0 ? RISE : FALL, name, alertPct, 16);
            case "mcap":   return formatMessage(localeCode, up ? MCAP_UP : MCAP_DOWN, name, 0, 24);
            case "price":  return formatMessage(localeCode, up ? PRICE_UP : PRICE_DOWN, name, 0, 24);
            // A trailing alert always uses the crashing text, whatever up and pct say, and prints
            // alertPct as the drop.
            case "trail":  return formatMessage(localeCode, CRASH, name, alertPct, 16);
            // Example with name "X", locale "de", pct -3.2 and alertPct 3: DUMP and the
            // five-minute phrase are picked, giving "X bricht ein! Minus 3 Prozent in fünf
            // Minuten."
            case "ch5m":   return messageWithMove(localeCode, name, pct >= 0.0 ? PUMP : DUMP, alertPct, IN_FIVE_MINUTES);
            case "ch1h":   return messageWithMove(localeCode, name, pct >= 0.0 ? PUMP : DUMP, alertPct, IN_ONE_HOUR);
            default:
                return messageWithMove(localeCode, name, pct >= 0.0 ? PUMP : DUMP, alertPct, TODAY);
        }
    }

    /**
     * Makes two lookups against the same locale. The inner formatMessage fetches the window phrase
     * at wordIdx, and the outer fillTemplate places it at {w} in the pump or dump template along
     * with the percent. Because fillTemplate is called directly, pct is printed as given, with no
     * window-bit masking.
     */
    private static String messageWithMove(String localeCode, String name, int idx, int pct, int wordIdx) {
        // If localeCode has no templates, both lookups fall back to English, so the phrase and the
        // sentence stay in the same language.
        return fillTemplate(localeCode, idx, name, pct, formatMessage(localeCode, wordIdx, name, 0, 24));
    }

    /** Fill a template with an empty window word; when bit 8 of {@code windowIdx} is set the percent is 0. */
    public static String formatMessage(String localeCode, int idx, String name, int pct, int windowIdx) {
        // Only the 8 bit of windowIdx matters here: 16 keeps pct and 24 forces 0. The window text
        // passed on is always the empty string.
        return fillTemplate(localeCode, idx, name, (windowIdx & 8) != 0 ? 0 : pct, "");
    }

    /**
     * Placeholders are substituted with literal String.replace, every occurrence, in the order
     * {n}, {p}, {w}; a template lacking a placeholder passes through that step unchanged. idx must
     * lie between 0 and 18, or the array access throws ArrayIndexOutOfBoundsException. A null name
     * or window makes replace throw NullPointerException.
     */
    public static String fillTemplate(String localeCode, int idx, String name, int pct, String window) {
        // templates is declared as Object, so it has to be cast back to a map before any lookup.
        Map<?, ?> map = (Map<?, ?>) templates;
        String[] t = (String[]) map.get(localeCode);
        // An unknown locale, including a null code, yields null here. For example, "sv" falls back
        // to the English array.
        if (t == null) {
            Object fallback = map.get("en");
            // The exception is thrown only when the map has no "en" key at all.
            if (fallback == null && !map.containsKey("en")) {
                throw new NoSuchElementException("Key en is missing in the map.");
            }
            t = (String[]) fallback;
        }
        // Every locale array uses the same slot order, so a given idx names the same message in
        // each language.
        String s = t[idx];
        s = s.replace("{n}", name);
        // String.valueOf prints the integer as is. The template text supplies the direction words,
        // and a negative pct would also show its minus sign.
        s = s.replace("{p}", String.valueOf(pct));
        s = s.replace("{w}", window);
        return s;
    }

    /* ── locale table ──────────────────────────────────────────────────────────────────────────
       Each array is indexed by the template slots above. */

    public static final Object templates = new LinkedHashMap<String, String[]>() {{
        // English is both a regular locale and the fallback for unknown codes. Each array must
        // hold 19 strings in the slot order of the constants, because fillTemplate indexes them
        // without checking length.
        put("en", new String[]{
                "{n} is up {p} percent.", "{n} is flying! Up {p} percent.", "{n} to the moon! Up {p} percent.",
                "{n} is down {p} percent.", "Warning! {n} is crashing. Down {p} percent.",
                "{n} hit your price target.", "{n} dropped below your price level.",
                "{n} is up {p} percent from your entry.", "{n} is down {p} percent from your entry.",
                "{n} reached your market cap target.", "{n} market cap fell below your level.",
                "{n} liquidity is rising.", "Warning! {n} liquidity is draining.",
                "{n} is pumping! Up {p} percent {w}.", "{n} is dumping! Down {p} percent {w}.", "in five minutes",
                "in one hour", "today",
                "{n} is now trading."}
        );
        // Slovak, like each later array, follows the English slot order exactly; a missing or
        // reordered entry would shift every message after it.
        put("sk", new String[]{
                "{n} rastie. Plus {p} percent.", "{n} letí! Plus {p} percent.", "{n} letí na mesiac! Plus {p} percent.",
                "{n} klesá. Mínus {p} percent.", "Pozor! {n} padá. Mínus {p} percent.",
                "{n} dosiahol tvoju cieľovú cenu.", "{n} klesol pod tvoju cenu.",
                "{n} je plus {p} percent od vstupu.", "{n} je mínus {p} percent od vstupu.",
                "{n} dosiahol cieľovú kapitalizáciu.", "Kapitalizácia {n} klesla pod tvoju hranicu.",
                "Likvidita {n} rastie.", "Pozor! Z {n} mizne likvidita.",
                "{n} pumpuje! Plus {p} percent {w}.", "{n} padá! Mínus {p} percent {w}.", "za päť minút",
                "za hodinu", "za deň",
                "{n} sa začal obchodovať."}
        );
        put("cs", new String[]{
                "{n} roste. Plus {p} procent.", "{n} letí! Plus {p} procent.", "{n} letí na měsíc! Plus {p} procent.",
                "{n} klesá. Mínus {p} procent.", "Pozor! {n} padá. Mínus {p} procent.",
                "{n} dosáhl tvé cílové ceny.", "{n} klesl pod tvou cenu.",
                "{n} je plus {p} procent od vstupu.", "{n} je mínus {p} procent od vstupu.",
                "{n} dosáhl cílové kapitalizace.", "Kapitalizace {n} klesla pod tvou hranici.",
                "Likvidita {n} roste.", "Pozor! Z {n} mizí likvidita.",
                "{n} pumpuje! Plus {p} procent {w}.", "{n} padá! Mínus {p} procent {w}.", "za pět minut",
                "za hodinu", "za den",
                "{n} se začal obchodovat."}
        );
        put("de", new String[]{
                "{n} steigt. Plus {p} Prozent.", "{n} fliegt! Plus {p} Prozent.", "{n} fliegt zum Mond! Plus {p} Prozent.",
                "{n} fällt. Minus {p} Prozent.", "Achtung! {n} stürzt ab. Minus {p} Prozent.",
                "{n} hat dein Kursziel erreicht.", "{n} ist unter deine Preisgrenze gefallen.",
                "{n} liegt {p} Prozent über deinem Einstieg.", "{n} liegt {p} Prozent unter deinem Einstieg.",
                "{n} hat dein Marktkapitalisierungsziel erreicht.", "Die Marktkapitalisierung von {n} ist unter deine Grenze gefallen.",
                "Die Liquidität von {n} steigt.", "Achtung! Die Liquidität von {n} schwindet.",
                "{n} pumpt! Plus {p} Prozent {w}.", "{n} bricht ein! Minus {p} Prozent {w}.", "in fünf Minuten",
                "in einer Stunde", "heute",
                "{n} wird jetzt gehandelt."}
        );
        put("es", new String[]{
                "{n} sube {p} por ciento.", "¡{n} está volando! Sube {p} por ciento.", "¡{n} a la luna! Sube {p} por ciento.",
                "{n} baja {p} por ciento.", "¡Atención! {n} se desploma. Baja {p} por ciento.",
                "{n} alcanzó tu precio objetivo.", "{n} cayó por debajo de tu precio.",
                "{n} está {p} por ciento por encima de tu entrada.", "{n} está {p} por ciento por debajo de tu entrada.",
                "{n} alcanzó tu objetivo de capitalización.", "La capitalización de {n} cayó por debajo de tu nivel.",
                "La liquidez de {n} está subiendo.", "¡Atención! La liquidez de {n} se está agotando.",
                "¡{n} se dispara! Sube {p} por ciento {w}.", "¡{n} se hunde! Baja {p} por ciento {w}.", "en cinco minutos",
                "en una hora", "hoy",
                "{n} ya se está negociando."}
        );
        put("fr", new String[]{
                "{n} monte de {p} pour cent.", "{n} s'envole ! Plus {p} pour cent.", "{n} file vers la lune ! Plus {p} pour cent.",
                "{n} baisse de {p} pour cent.", "Attention ! {n} s'effondre. Moins {p} pour cent.",
                "{n} a atteint ton prix cible.", "{n} est passé sous ton prix.",
                "{n} est à plus {p} pour cent depuis ton entrée.", "{n} est à moins {p} pour cent depuis ton entrée.",
                "{n} a atteint ta capitalisation cible.", "La capitalisation de {n} est passée sous ton niveau.",
                "La liquidité de {n} augmente.", "Attention ! La liquidité de {n} s'évapore.",
                "{n} explose ! Plus {p} pour cent {w}.", "{n} chute ! Moins {p} pour cent {w}.", "en cinq minutes",
                "en une heure", "aujourd'hui",
                "{n} est maintenant négocié."}
        );
        put("it", new String[]{
                "{n} sale del {p} per cento.", "{n} sta volando! Più {p} per cento.", "{n} verso la luna! Più {p} per cento.",
                "{n} scende del {p} per cento.", "Attenzione! {n} sta crollando. Meno {p} per cento.",
                "{n} ha raggiunto il tuo prezzo obiettivo.", "{n} è sceso sotto il tuo prezzo.",
                "{n} è a più {p} per cento dal tuo ingresso.", "{n} è a meno {p} per cento dal tuo ingresso.",
                "{n} ha raggiunto la capitalizzazione obiettivo.", "La capitalizzazione di {n} è scesa sotto il tuo livello.",
                "La liquidità di {n} sta salendo.", "Attenzione! La liquidità di {n} sta sparendo.",
                "{n} sta pompando! Più {p} per cento {w}.", "{n} sta crollando! Meno {p} per cento {w}.", "in cinque minuti",
                "in un'ora", "oggi",
                "{n} è ora in negoziazione."}
        );
        put("pt", new String[]{
                "{n} subiu {p} por cento.", "{n} está voando! Mais {p} por cento.", "{n} rumo à lua! Mais {p} por cento.",
                "{n} caiu {p} por cento.", "Atenção! {n} está despencando. Menos {p} por cento.",
                "{n} atingiu o seu preço alvo.", "{n} caiu abaixo do seu preço.",
                "{n} está {p} por cento acima da sua entrada.", "{n} está {p} por cento abaixo da sua entrada.",
                "{n} atingiu a capitalização alvo.", "A capitalização de {n} caiu abaixo do seu nível.",
                "A liquidez de {n} está subindo.", "Atenção! A liquidez de {n} está sumindo.",
                "{n} está disparando! Mais {p} por cento {w}.", "{n} está desabando! Menos {p} por cento {w}.", "em cinco minutos",
                "em uma hora", "hoje",
                "{n} já está sendo negociado."}
        );
        put("pl", new String[]{
                "{n} rośnie. Plus {p} procent.", "{n} leci! Plus {p} procent.", "{n} leci na księżyc! Plus {p} procent.",
                "{n} spada. Minus {p} procent.", "Uwaga! {n} się załamuje. Minus {p} procent.",
                "{n} osiągnął twoją cenę docelową.", "{n} spadł poniżej twojej ceny.",
                "{n} jest plus {p} procent od wejścia.", "{n} jest minus {p} procent od wejścia.",
                "{n} osiągnął docelową kapitalizację.", "Kapitalizacja {n} spadła poniżej twojego poziomu.",
                "Płynność {n} rośnie.", "Uwaga! Z {n} znika płynność.",
                "{n} pompuje! Plus {p} procent {w}.", "{n} leci w dół! Minus {p} procent {w}.", "w pięć minut",
                "w godzinę", "dzisiaj",
                "{n} jest już w obrocie."}
        );
        put("hu", new String[]{
                "{n} emelkedik. Plusz {p} százalék.", "{n} szárnyal! Plusz {p} százalék.", "{n} a Holdra tart! Plusz {p} százalék.",
                "{n} csökken. Mínusz {p} százalék.", "Figyelem! {n} zuhan. Mínusz {p} százalék.",
                "{n} elérte a célárat.", "{n} az árszinted alá esett.",
                "{n} plusz {p} százalék a belépéshez képest.", "{n} mínusz {p} százalék a belépéshez képest.",
                "{n} elérte a cél piaci értéket.", "{n} piaci értéke a szinted alá esett.",
                "{n} likviditása nő.", "Figyelem! {n} likviditása apad.",
                "{n} pumpál! Plusz {p} százalék {w}.", "{n} zuhan! Mínusz {p} százalék {w}.", "öt perc alatt",
                "egy óra alatt", "ma",
                "{n} kereskedése elindult."}
        );
        put("nl", new String[]{
                "{n} stijgt {p} procent.", "{n} vliegt! Plus {p} procent.", "{n} naar de maan! Plus {p} procent.",
                "{n} daalt {p} procent.", "Let op! {n} stort in. Min {p} procent.",
                "{n} heeft je koersdoel bereikt.", "{n} is onder je prijsniveau gezakt.",
                "{n} staat {p} procent boven je instap.", "{n} staat {p} procent onder je instap.",
                "{n} heeft je marktwaardedoel bereikt.", "De marktwaarde van {n} is onder je niveau gezakt.",
                "De liquiditeit van {n} stijgt.", "Let op! De liquiditeit van {n} loopt leeg.",
                "{n} pompt! Plus {p} procent {w}.", "{n} keldert! Min {p} procent {w}.", "in vijf minuten",
                "in een uur", "vandaag",
                "{n} wordt nu verhandeld."}
        );
        put("ro", new String[]{
                "{n} crește. Plus {p} la sută.", "{n} zboară! Plus {p} la sută.", "{n} spre lună! Plus {p} la sută.",
                "{n} scade. Minus {p} la sută.", "Atenție! {n} se prăbușește. Minus {p} la sută.",
                "{n} a atins prețul tău țintă.", "{n} a scăzut sub prețul tău.",
                "{n} este plus {p} la sută față de intrare.", "{n} este minus {p} la sută față de intrare.",
                "{n} a atins capitalizarea țintă.", "Capitalizarea {n} a scăzut sub nivelul tău.",
                "Lichiditatea {n} crește.", "Atenție! Lichiditatea {n} dispare.",
                "{n} pompează! Plus {p} la sută {w}.", "{n} cade! Minus {p} la sută {w}.", "în cinci minute",
                "într-o oră", "astăzi",
                "{n} se tranzacționează acum."}
        );
        // Turkish puts {w} before the percent in slots 13 and 14. Its window phrases are
        // capitalized because they open the clause after the exclamation mark.
        put("tr", new String[]{
                "{n} yükseliyor. Artı yüzde {p}.", "{n} uçuyor! Artı yüzde {p}.", "{n} aya gidiyor! Artı yüzde {p}.",
                "{n} düşüyor. Eksi yüzde {p}.", "Dikkat! {n} çöküyor. Eksi yüzde {p}.",
                "{n} hedef fiyatına ulaştı.", "{n} fiyat seviyenin altına düştü.",
                "{n} girişine göre artı yüzde {p}.", "{n} girişine göre eksi yüzde {p}.",
                "{n} hedef piyasa değerine ulaştı.", "{n} piyasa değeri seviyenin altına düştü.",
                "{n} likiditesi artıyor.", "Dikkat! {n} likiditesi eriyor.",
                "{n} pompalanıyor! {w} artı yüzde {p}.", "{n} çakılıyor! {w} eksi yüzde {p}.", "Beş dakikada",
                "Bir saatte", "Bugün",
                "{n} işlem görmeye başladı."}
        );
        put("ru", new String[]{
                "{n} растёт. Плюс {p} процентов.", "{n} летит! Плюс {p} процентов.", "{n} летит на луну! Плюс {p} процентов.",
                "{n} падает. Минус {p} процентов.", "Внимание! {n} рушится. Минус {p} процентов.",
                "{n} достиг твоей целевой цены.", "{n} упал ниже твоей цены.",
                "{n} плюс {p} процентов от входа.", "{n} минус {p} процентов от входа.",
                "{n} достиг целевой капитализации.", "Капитализация {n} упала ниже твоего уровня.",
                "Ликвидность {n} растёт.", "Внимание! Ликвидность {n} уходит.",
                "{n} памп! Плюс {p} процентов {w}.", "{n} дамп! Минус {p} процентов {w}.", "за пять минут",
                "за час", "за день",
                "{n} начал торговаться."}
        );
        put("uk", new String[]{
                "{n} зростає. Плюс {p} відсотків.", "{n} летить! Плюс {p} відсотків.", "{n} летить на місяць! Плюс {p} відсотків.",
                "{n} падає. Мінус {p} відсотків.", "Увага! {n} обвалюється. Мінус {p} відсотків.",
                "{n} досяг твоєї цільової ціни.", "{n} впав нижче твоєї ціни.",
                "{n} плюс {p} відсотків від входу.", "{n} мінус {p} відсотків від входу.",
                "{n} досяг цільової капіталізації.", "Капіталізація {n} впала нижче твого рівня.",
                "Ліквідність {n} зростає.", "Увага! Ліквідність {n} зникає.",
                "{n} памп! Плюс {p} відсотків {w}.", "{n} дамп! Мінус {p} відсотків {w}.", "за п'ять хвилин",
                "за годину", "за день",
                "{n} почав торгуватися."}
        );
        // Japanese templates use no spaces around {n}, {p} or {w}, and the window phrase comes
        // before the percent.
        put("ja", new String[]{
                "{n}が{p}パーセント上昇しました。", "{n}が急上昇中！プラス{p}パーセント。",
                "{n}が月まで飛んでいます！プラス{p}パーセント。", "{n}が{p}パーセント下落しました。",
                "警告！{n}が暴落中。マイナス{p}パーセント。", "{n}が目標価格に到達しました。",
                "{n}が設定価格を下回りました。", "{n}はエントリーからプラス{p}パーセントです。",
                "{n}はエントリーからマイナス{p}パーセントです。", "{n}が目標の時価総額に到達しました。",
                "{n}の時価総額が設定を下回りました。", "{n}の流動性が増えています。",
                "警告！{n}の流動性が減っています。", "{n}が急騰！{w}プラス{p}パーセント。",
                "{n}が急落！{w}マイナス{p}パーセント。", "5分で", "1時間で", "今日",
                "{n}の取引が始まりました。"}
        );
        // Korean also places {w} ahead of the percent in the pump and dump slots, so the window
        // phrase is a whole substitution rather than a trailing suffix.
        put("ko", new String[]{
                "{n} {p}퍼센트 상승했습니다.", "{n} 급등 중! 플러스 {p}퍼센트.",
                "{n} 달까지 갑니다! 플러스 {p}퍼센트.", "{n} {p}퍼센트 하락했습니다.",
                "경고! {n} 폭락 중. 마이너스 {p}퍼센트.", "{n} 목표 가격에 도달했습니다.",
                "{n} 설정 가격 아래로 떨어졌습니다.",
                "{n} 진입가 대비 플러스 {p}퍼센트입니다.",
                "{n} 진입가 대비 마이너스 {p}퍼센트입니다.",
                "{n} 목표 시가총액에 도달했습니다.",
                "{n} 시가총액이 설정 아래로 떨어졌습니다.",
                "{n} 유동성이 늘고 있습니다.", "경고! {n} 유동성이 빠지고 있습니다.",
                "{n} 펌핑 중! {w} 플러스 {p}퍼센트.",
                "{n} 덤핑 중! {w} 마이너스 {p}퍼센트.", "5분 만에", "1시간 만에", "오늘",
                "{n} 거래가 시작되었습니다."}
        );
        put("zh", new String[]{
                "{n}上涨百分之{p}。", "{n}正在起飞！上涨百分之{p}。",
                "{n}冲向月球！上涨百分之{p}。", "{n}下跌百分之{p}。",
                "警告！{n}正在暴跌。下跌百分之{p}。", "{n}达到了你的目标价格。",
                "{n}跌破了你设定的价格。", "{n}比你的入场价高百分之{p}。",
                "{n}比你的入场价低百分之{p}。", "{n}达到了目标市值。",
                "{n}的市值跌破了你设定的水平。", "{n}的流动性在增加。",
                "警告！{n}的流动性正在流失。", "{n}正在拉升！{w}上涨百分之{p}。",
                "{n}正在砸盘！{w}下跌百分之{p}。", "五分钟内", "一小时内", "今天",
                "{n}已开始交易。"}
        );
        // Hindi likewise puts {w} ahead of the percent, so the window phrase is inserted
        // mid-sentence rather than appended.
        put("hi", new String[]{
                "{n} {p} प्रतिशत ऊपर है।", "{n} उड़ रहा है! {p} प्रतिशत ऊपर।",
                "{n} चाँद की ओर! {p} प्रतिशत ऊपर।", "{n} {p} प्रतिशत नीचे है।",
                "चेतावनी! {n} गिर रहा है। {p} प्रतिशत नीचे।",
                "{n} आपके लक्ष्य मूल्य पर पहुँच गया।",
                "{n} आपके मूल्य स्तर से नीचे गिर गया।",
                "{n} आपकी एंट्री से {p} प्रतिशत ऊपर है।",
                "{n} आपकी एंट्री से {p} प्रतिशत नीचे है।",
                "{n} लक्ष्य मार्केट कैप पर पहुँच गया।",
                "{n} का मार्केट कैप आपके स्तर से नीचे गिर गया।",
                "{n} की लिक्विडिटी बढ़ रही है।",
                "चेतावनी! {n} की लिक्विडिटी घट रही है।",
                "{n} पंप हो रहा है! {w} {p} प्रतिशत ऊपर।",
                "{n} डंप हो रहा है! {w} {p} प्रतिशत नीचे।",
                "पाँच मिनट में", "एक घंटे में", "आज",
                "{n} की ट्रेडिंग शुरू हो गई है।"}
        );
        // Indonesian is the last entry. LinkedHashMap keeps insertion order, so it is also last
        // when the map is iterated.
        put("id", new String[]{
                "{n} naik {p} persen.", "{n} terbang! Naik {p} persen.", "{n} menuju bulan! Naik {p} persen.",
                "{n} turun {p} persen.", "Peringatan! {n} anjlok. Turun {p} persen.",
                "{n} mencapai target harga kamu.", "{n} jatuh di bawah level harga kamu.",
                "{n} naik {p} persen dari harga masuk kamu.", "{n} turun {p} persen dari harga masuk kamu.",
                "{n} mencapai target kapitalisasi pasar.", "Kapitalisasi pasar {n} jatuh di bawah level kamu.",
                "Likuiditas {n} meningkat.", "Peringatan! Likuiditas {n} terkuras.",
                "{n} sedang pump! Naik {p} persen {w}.", "{n} sedang dump! Turun {p} persen {w}.", "dalam lima menit",
                "dalam satu jam", "hari ini",
                "{n} sekarang diperdagangkan."}
        );
    }};

    /** Language code → full locale tag. */
    public static final LinkedHashMap<String, String> localeCodes = new LinkedHashMap<String, String>() {{
        // The keys match the templates map one for one and in the same order. Each maps a language
        // to a language-region tag, for instance "pt" to "pt-BR" and "zh" to "zh-CN".
        put("en", "en-US"); put("sk", "sk-SK"); put("cs", "cs-CZ");
        put("de", "de-DE"); put("es", "es-ES"); put("fr", "fr-FR"); put("it", "it-IT");
        put("pt", "pt-BR"); put("pl", "pl-PL"); put("hu", "hu-HU"); put("nl", "nl-NL");
        put("ro", "ro-RO"); put("tr", "tr-TR"); put("ru", "ru-RU"); put("uk", "uk-UA");
        put("ja", "ja-JP"); put("ko", "ko-KR"); put("zh", "zh-CN"); put("hi", "hi-IN");
        put("id", "id-ID");
    }};

}
