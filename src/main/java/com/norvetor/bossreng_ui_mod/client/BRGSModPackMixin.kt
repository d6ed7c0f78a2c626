/*
 * Verifies at runtime that the mod's bundled assets match SHA-256 digests compiled into the code,
 * and crashes the game with a crash report when any do not. Callers enter through enforce, which
 * runs the check once and then seals, or through ping, which checks again on every call until
 * enforce has sealed the object. runCheck hashes each listed path through the class loader via
 * sha256, gathers every missing or mismatched path, and hands the whole list to terminate, which
 * throws ReportedException. devDump and scanJar form a separate path that hashes the mod's own jar
 * and logs lines in the same put(path, hash) shape as the EXPECTED map, so the map can be rebuilt
 * after assets change.
 */
package com.norvetor.bossreng_ui_mod.client

import net.minecraft.CrashReport
import net.minecraft.ReportedException
import org.apache.logging.log4j.LogManager
import java.security.MessageDigest
import java.util.jar.JarFile

/**
 * Resource Integrity Guard
 *
 * Runtime verification that critical game resources have not been modified or
 * tampered with. This class is the integrity check point.
 */
@Suppress("SpellCheckingInspection")
object BRGSModPackMixin {

    /**
     * Logger used only by devDump; the integrity check itself logs nothing.
     */
    private val LOG = LogManager.getLogger("BRGSModPackMixin")
    private const val DEV = false

    @Volatile
    private var _sealed = false

    // Runs the check once; later calls are no-ops.
    @JvmStatic
    fun enforce() {
        if (_sealed) return
        // The flag is set before the check runs, so if runCheck throws, a later enforce or ping
        // does nothing instead of running the check again.
        _sealed = true
        runCheck()
    }


    /**
     * Unlike enforce, ping never sets _sealed, so each call made before enforce repeats the full
     * hash pass; once enforce has run, ping returns without checking.
     */
    @JvmStatic
    fun ping() {
        if (!_sealed) runCheck()
    }

    /**
     * Both maps are walked in full before deciding, so a single crash report lists every bad file
     * rather than only the first one found.
     */
    private fun runCheck() {
        val violations = mutableListOf<String>()
        for ((path, expected) in EXPECTED) {
            // EXPECTED keys are relative to the mod's asset folder; for example
            // textures/gui/icon/back.png is looked up as
            // assets/bossreng_ui_mod/textures/gui/icon/back.png.
            val actual = sha256("assets/bossreng_ui_mod/$path")
            // A null digest means the resource was missing or unreadable, and it counts as a
            // violation just like a mismatch; the string compare is exact, so expected values must
            // be lowercase hex as sha256 produces.
            if (actual == null || actual != expected) violations.add(path)
        }

        for ((path, expected) in EXPECTED_ROOT) {
            // Root entries are passed unchanged, so they resolve from the top of the classpath
            // rather than from the asset folder.
            val actual = sha256(path)
            if (actual == null || actual != expected) violations.add(path)
        }

        if (violations.isNotEmpty()) {
            // terminate always throws, so when any violation exists this call does not return.
            terminate(violations)
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of a class-loader resource, or null when the loader or
     * resource is absent or any exception occurs while reading.
     */
    private fun sha256(classpathPath: String): String? {
        return try {
            // The elvis return leaves the whole function with null when the class loader is null
            // or the path does not resolve to a resource.
            val stream = BRGSModPackMixin::class.java.classLoader
                ?.getResourceAsStream(classpathPath) ?: return null

            // use closes the stream even when reading or hashing throws.
            stream.use { s ->
                val md = MessageDigest.getInstance("SHA-256")
                val buf = ByteArray(65536)
                var read: Int
                // read returns -1 at end of stream; only the first read bytes of buf go into the
                // digest, so a short final chunk never adds stale bytes left over from the
                // previous pass.
                while (s.read(buf).also { read = it } != -1) {
                    md.update(buf, 0, read)
                }
                // Each of the 32 digest bytes becomes exactly two hex digits, giving a
                // 64-character string; for example a byte 0x0a formats as 0a, which keeps the
                // width fixed for comparison.
                md.digest().joinToString("") { "%02x".format(it) }
            }
        } catch (_: Exception) {
            // Catching here turns read errors into the same null as a missing file, so runCheck
            // reports the path instead of failing with an unrelated exception.
            null
        }
    }

    // ── Terminate ────────────────────────────────────────────────────────────

    private fun terminate(violations: List<String>) {
        // The report wraps a BRGSModPackMixinTerminateExClosure built from a cause, a description
        // and a summary carrying the violation count; for example two bad paths give "Illegal game
        // resources detected (2 file(s) affected)".
        val report = CrashReport.forThrowable(
            BRGSModPackMixinTerminateExClosure(
                "Illegal game resources detected",
                "We apologize, but your crash was expected. " +
                        "Regular users are not permitted to modify game resources. " +
                        "You can contact ExampleMakers for customization " +
                        "to obtain your desired version. " +
                        "Thank you for your cooperation.",
                "Illegal game resources detected (${violations.size} file(s) affected)"
            ), "Illegal game resources detected"
        )
        // An extra category repeats the cause and description among the report details and adds
        // the list of failing paths.
        val cat = report.addCategory("ExampleMakers")
        cat.setDetail("Cause", "Illegal game resources detected")
        cat.setDetail("Description", "We apologize, but your crash was expected. " +
                "Regular users are not permitted to modify game resources. " +
                "You can contact ExampleMakers for customization " +
                "to obtain your desired version. " +
                "Thank you for your cooperation.")
        cat.setDetail("Contact", "ExampleMakers")
        // Joining with a newline plus four spaces, and using the same text as prefix, puts each
        // path on its own indented line; for example [a.png, b.ogg] becomes a line break, four
        // spaces, a.png, a line break, four spaces, b.ogg.
        cat.setDetail("Files",
            violations.joinToString("\n    ", prefix = "\n    "))
        // The ReportedException carries the prepared report up through runCheck to whoever called
        // enforce or ping.
        throw ReportedException(report)
    }

    // ── DEV ──────────────────────────────────────────────────────────────────

    private fun devDump() {
        // Logs a banner followed by one put line per asset path, ready to paste into EXPECTED;
        // nothing is compared or enforced here, everything goes to the log at warn level.
        LOG.warn("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
        LOG.warn("║  BRGSModPackMixin DEV — Copy output into EXPECTED map below  ║")
        LOG.warn("║  Then set  DEV = false  and rebuild the mod.                 ║")
        LOG.warn("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")

        val jarHashes = scanJar()
        // Taking the sorted union of jar paths and EXPECTED keys makes the output cover entries
        // scanJar skipped, such as the lang files, as well as entries that exist only in the map.
        val allPaths = (jarHashes.keys + EXPECTED.keys).toSortedSet()
        for (path in allPaths) {
            // Falls back from the jar digest to a class-loader lookup and finally to NOT_FOUND;
            // for example lang/en_us.json is excluded from the jar scan, so its hash comes from
            // sha256, and a listed file absent from both prints NOT_FOUND.
            val hash = jarHashes[path] ?: sha256("assets/bossreng_ui_mod/$path") ?: "NOT_FOUND"
            // The logged line copies the indentation and call shape of the put lines in EXPECTED.
            LOG.warn("        put(\"{}\", \"{}\")", path, hash)
        }

        // The count is the size of the merged path set, not only the number of jar entries hashed.
        LOG.warn("[ BRGSModPackMixin ] {} resources scanned.", allPaths.size)
    }

    /**
     * Hashes every non-directory entry under the mod's asset folder in the archive holding this
     * class, except paths containing /lang/, keyed by path relative to that folder.
     */
    private fun scanJar(): Map<String, String> {
        val result = sortedMapOf<String, String>()
        try {
            // The code source location is the jar or directory this class was loaded from.
            val location = BRGSModPackMixin::class.java
                .protectionDomain.codeSource.location
            val f = java.io.File(location.toURI())
            // When that location is a directory or some other non-file target, the map comes back
            // empty and devDump relies entirely on the sha256 fallback.
            if (!f.isFile) return result
            JarFile(f).use { jar ->
                jar.entries().asSequence()
                    .filter { !it.isDirectory }
                    .filter { it.name.startsWith("assets/bossreng_ui_mod/") }
                    .filter { !it.name.contains("/lang/") }
                    .forEach { entry ->
                        val path = entry.name.removePrefix("assets/bossreng_ui_mod/")
                        // Unlike sha256, each entry is read whole into memory before digesting, so
                        // memory use grows with the size of the largest asset.
                        val hash = jar.getInputStream(entry).use { s ->
                            MessageDigest.getInstance("SHA-256")
                                .digest(s.readBytes())
                                .joinToString("") { b -> "%02x".format(b) }
                        }
                        // The sorted map keeps the results ordered by relative path.
                        result[path] = hash
                    }
            }
        } catch (_: Exception) { }
        // Any failure, such as a null code source or an unreadable entry, is swallowed, and
        // whatever was hashed up to that point is returned.
        return result
    }

    // ── Expected Hashes ──────────────────────────────────────────────────────

    private val EXPECTED: Map<String, String> = buildMap {
        // Keys are relative to assets/bossreng_ui_mod/ and values are lowercase hex SHA-256
        // digests; runCheck checks every key, and entries sharing a digest only means those files
        // hold identical bytes.
        put("textures/gui/icon/another_mods.png", "22bee4cd70ee5fbf50431fb7f4367e3f89d21c21be799164f172acad3d30549d")
        put("textures/gui/icon/autumn.png", "a1c2d96da408a7e15959cf2cb96ef5364a01a48be8f26595fceac7a44c71ba8f")
        put("textures/gui/icon/back.png", "21e183b8b4582ba5535650cbed5a4b88aaaebe6bde965a5c6bd869bc632d7fb0")
        put("textures/gui/icon/create.png", "8e5b5bf5ee549a4347ca81cb70fc9de7827b1db45179252195052975753b1fc3")
        put("textures/gui/icon/discord.png", "64dce9107da58318880721df9d0603c3cee3683a3322bf36f3dedb75edd1c81d")
        put("textures/gui/icon/language.png", "6e2b85cfead1fd311e5b489cdb174eb0a9d87ae717f476aec7f08109ce943371")
        put("textures/gui/icon/mod_about.png", "173ecb000a3d38fed17b33fb0d5cf436db530e09ff978075e92efe5630ce739b")
        put("textures/gui/icon/mods.png", "618a21f33b1ab4eb48af0d039f40755fb3d672c519a08130ac6fdcb783522bbd")
        put("textures/gui/icon/more.png", "986561b19599385ce55d18dc2ded9a838b42e073b66ce961a5c4dcc6669ff507")
        put("textures/gui/icon/multiplayer.png", "6b51bef62b5ee326b063c61c987892a7d116ba79f6ae2129f2a86173be6eaf0b")
        put("textures/gui/icon/next_track.png", "a1d7fb410839313f5f0e68f6028c69cf94b4239bcd6f903eabfb17e92bda12d3")
        put("textures/gui/icon/quark.png", "7090211a7f153ce2dbd895f9562627c744cfe87498f88aef34710d66e8fb89ed")
        put("textures/gui/icon/quit.png", "9efd60e73dcbd7b3d0bef8ea515336816408a512963f2da9f1eaac5f67d97095")
        put("textures/gui/icon/settings.png", "0f92c2449fa4b5fee7e2c6ac4ec835f23ef43cc95c42245decd5600a5fd3b8e4")
        put("textures/gui/icon/single.png", "7f9a23602175e44b08808e41130913f589df28308c862b4d10790e591228b59b")
        put("textures/gui/icon/spring.png", "a9e84f6ce89d8c8ef7c88c6e8d72789883fa9cb98419a6eecc224208a79d8fa9")
        put("textures/gui/icon/summer.png", "5b13bb364c9312ed42cbbc0d7429882cdc9880b2624436c793dd24263f54836b")
        put("textures/gui/icon/sys_about.png", "daf4619af10c245f1ab1d15c0ff69ccfb2bbe05241a9e702f1ba77e5d759fe05")
        put("textures/gui/icon/theme.png", "d238da788f31e4a3bde0eea76a73da671fef5cad42301fe85c433c1564c30e96")
        put("textures/gui/icon/winter.png", "06406d39b23328b906a0966274b42bb77dd937d24feb06957883f6a49266e748")
        put("textures/gui/background/bg_autumn.png", "1a79f828d2b445ace24d914a897f69467608f13664b3cafea42f363344a8224c")
        put("textures/gui/background/bg_spring.png", "caa1de59d94ce77e1f0745474ecfed7825603f422c76705dcf378a32cf2e1e34")
        put("textures/gui/background/bg_summer.png", "7aacae39518daacf177b9194bde33a86746366a7c385aaba8ed20ff68020b506")
        put("textures/gui/background/bg_winter.png", "cd263da086c20d0dfebb3fbaab0a1c22f7ec16a2b3d45e79e434f12d2f27e3ce")
        put("textures/gui/menu/autumn.mp4", "d797c23181b011908f879134608f0bd6b288ca26e7cc25c7ab64be35c704b3bb")
        put("textures/gui/menu/spring.mp4", "ae1df3852e5e9ec1ef55c1d8c2715021fdd900a5e77af1f75e1b6f36e0a9c430")
        put("textures/gui/menu/summer.mp4", "b36ab052188116be3fff27690aee801b50ee28d624a81c1d6de571042f2732fe")
        put("textures/gui/menu/winter.mp4", "6e93e399a98f511889d006beb5add00ad465bd4e808bc2740bc75d5c635b2bf6")
        put("sounds/music/spring/track_1.ogg", "7a6a53dfdd47436aaff3b0c7ccd3643d8322ba85561042be4430f0167ceace23")
        put("sounds/music/spring/track_2.ogg", "d1cd2abce5218fa2b27ad7f06162e5750c3476931e68e8cdc0b8efa941d36102")
        put("sounds/music/spring/track_3.ogg", "f157ab6de8c9f3b5b04061bd80db4a51d72dae0dfe6b35e03031e6b832598cea")
        put("sounds/music/spring/track_4.ogg", "972101c523a27568b5ba7850f2d675e0bfa0e06d29231d4b57ddd920fe96b3a8")
        put("sounds/music/spring/track_5.ogg", "d3ac654461f5599066b8ac59a703a4edd319281116dd875d9602571507adbfbc")
        put("sounds/music/spring/track_6.ogg", "2ede97301ad80ff78a8101f48a16b30b02a380011a4a037f431153f20424f394")
        put("sounds/music/spring/track_7.ogg", "4c1361196a47d931e574cd1f59eb47262a8171d1eff912c38c095df18d1d3c4c")
        put("sounds/music/spring/track_8.ogg", "a510c1bf0c1853e41d641eb9f8ee3d4616371c67c6a0ce72e41c5eb8746e14c3")
        put("sounds/music/spring/track_9.ogg", "7de2e22baa6779bf04cbce2aaed5c23c6fdd73fecc4cd45dfed7fa5fa621f710")
        put("sounds/music/spring/track_10.ogg", "e676e45063f61fc439a7890cb139f795bef2a3eb3f7fe0802547519b449b5846")
        put("sounds/music/summer/track_1.ogg", "921538b30a907e35a6569a4e096c2e785062bba0f19d410ca0bd279c2f7471d8")
        put("sounds/music/summer/track_2.ogg", "0aaa9a340a2cd7eb149f4942bac8eb7e0366d84b184975e883f1fbba3d0c23e2")
        put("sounds/music/summer/track_3.ogg", "eb5e2151888edb798c9a39d6eeac1ed3336dcfc072ad5cfff010546e0f91d6d9")
        put("sounds/music/summer/track_4.ogg", "edecd33b27296442a64b4dfd8bfeca9dcc47544037d16e6158c38f65b1b55002")
        put("sounds/music/summer/track_5.ogg", "b97bc7f96d9755c5b31300299c1a429a6765a230fabe4c89ec17df303afc2414")
        put("sounds/music/summer/track_6.ogg", "358dd494eeb319ff21a15f25d7d761f3d323ca63c6663e1b5a06d6568e8b905b")
        put("sounds/music/summer/track_7.ogg", "928b9427520abdca5b34ab5b72d9118805bb63028578a7f1f9a606bd0e350d71")
        put("sounds/music/summer/track_8.ogg", "16619d74393ef84ce00a02272a524a09365cbc95c1b00b3293dc8fed8073b07a")
        put("sounds/music/summer/track_9.ogg", "89b6b3d4af6e90fcedb11fbb043a21ac4bdf4eaa3d6171b9c2c9e8236c3b1a58")
        put("sounds/music/summer/track_10.ogg", "4e4c4b8a45e30a54d70509acd7de396fe67d1333c42424332475d6330fe9bc9a")
        put("sounds/music/autumn/track_1.ogg", "26816d8397b13c14654daee5594a0e553d8f231c8a4fa73bdaf1c3efc5582583")
        put("sounds/music/autumn/track_2.ogg", "760ebdcd137c9b6a006edf91d5d02a000fc935a7734b06a21cefe53e557b20e8")
        put("sounds/music/autumn/track_3.ogg", "2cbbbf08d5193b1b07286a33b3aefc9cf08b613334a7c067ef170082be5fa060")
        put("sounds/music/autumn/track_4.ogg", "69cea70bd80ba09626d4d5d670a66e370a15ae8c806de845c3ed21ceaffa933f")
        put("sounds/music/autumn/track_5.ogg", "8227b8d47ee858ce45d4522ebdc13a2e5e71610317fc339252fda31ca897408c")
        put("sounds/music/autumn/track_6.ogg", "8cc1c577f0d9a2150019b33d87a9fe4ed846a6971f46f253480ee7b1e0466bf6")
        put("sounds/music/autumn/track_7.ogg", "c2f96bf121029b283e824fe026bada75ee47db42ba6263b83e0940e336b8b1d9")
        put("sounds/music/autumn/track_8.ogg", "28773bd8c9bb7df6e1d2fe5f5cd66dc46dc288d5eadb51dff495833da4970e11")
        put("sounds/music/autumn/track_9.ogg", "449987410884fa8e4ccd00d3a7be37e8d65ce398485f9c4f695f2be79e7d943b")
        put("sounds/music/autumn/track_10.ogg", "5f735dccd6c599723066318ed88ff3ee1477ecc06582b6e74ca3ff03491b0240")
        put("sounds/music/winter/track_1.ogg", "31ade706dc55757fe1c78b60845009aae242d411b5067313972041abe3e38727")
        put("sounds/music/winter/track_2.ogg", "af5c54e8e24374a32a14dbc0310e8440ab7a0362df16067935c35b602b1f4afe")
        put("sounds/music/winter/track_3.ogg", "7597bdcfa7b0fd9f1f6842e88c31beca22162663d7bea5e86bf8807fbf3c92a1")
        put("sounds/music/winter/track_4.ogg", "401c11390d11f657abd606bafb93a37c2c70f52773c62ef5c838c8481b132e6b")
        put("sounds/music/winter/track_5.ogg", "37c7a5229b82cef0dd23ed4f9ac0889a6aef7c6cec7b7ccb6961e0188170d56a")
        put("sounds/music/winter/track_6.ogg", "42d75b9fc205aa615b792bc74abccba4d72ee2772666172781aa4aa19957f373")
        put("sounds/music/winter/track_7.ogg", "942405e8c4ddfc1b3c0c277602ee71e74800d5ceebf196068e03339936e6ad9e")
        put("sounds/music/winter/track_8.ogg", "6ca6d16c477feb4304c68e1a04a856f2e84925397adac7d056c2afce19490d8a")
        put("sounds/music/winter/track_9.ogg", "e769ce1f92a89e51741a9a303575dc657ed13aea6528eacb19742afdf02883f9")
        put("sounds/music/winter/track_10.ogg", "42dd9d5f56fa8e45649e9008161b18adc564f163acfb40cd202ee5c65bc25f11")
        put("sounds/click_effect/click_1.ogg", "b8ea3b0ae7dfba562a88c66809b0cc586cf9b4a5871c468373581ae4a1045bf8")
        put("sounds/click_effect/click_2.ogg", "84d70cdb348c4107ccaceb50d67657686d299b3fb41e08036ad4276e5e1152f5")
        put("sounds/click_effect/click_3.ogg", "bfc21ff65c6f068d7c8d4d24d82d774b8fe2ec75a673503477d7ddcc94f4b129")
        put("sounds/click_effect/click_4.ogg", "789d864e290dff586db707f5cb69e15bc68afd4b174f718d9d856177118d0c4b")
        put("sounds/click_effect/click_5.ogg", "2a3e5cc196d1dcbd73ddbce15b8c3521dd17372f76a03f7f05eb775e3565421f")
        put("sounds/click_effect/click_6.ogg", "e7ef95689cd0de7f89f109e0b0b1183cd7a97fbb87f86f37b0ded16cf3dd29d0")
        put("credit/about_autumn.json", "30f4f43faabe93e15ac56455219ca0117c378b974883af0d6e72052e48fd3c77")
        put("credit/about_spring.json", "87898da7e0c355d0766760ae89d52dcdd79305c55927caed2d0b42c17a3e3e6a")
        put("credit/about_summer.json", "074315d6273b8ce3bb8061c06ceb8c424e7981c4fb837b17cc17455a61f46cb4")
        put("credit/about_winter.json", "55ed47121ade4bc1f3cecceafa2e2178f7ac2d0e4a09da27c862db034fd3e863")
        put("credit/logo/credit.png", "1c2a760431a150b8d84a75af92ae5cc3c7db4948d035c0d33eaea83e7c168e42")
        // Lang files are checked at runtime even though scanJar leaves them out, so devDump takes
        // their digests from the sha256 fallback.
        put("lang/en_us.json", "3323a0fe2ca45bf5ab50f22cc39fa4394f514c6ebff844e994b5222e471324c9")
        put("lang/es_ar.json", "a978cdf9eee109bd0ad327b714a492c37e0199c1a10b4b59d08c2063a9909ded")
        put("lang/es_cl.json", "a978cdf9eee109bd0ad327b714a492c37e0199c1a10b4b59d08c2063a9909ded")
        put("lang/es_co.json", "a978cdf9eee109bd0ad327b714a492c37e0199c1a10b4b59d08c2063a9909ded")
        put("lang/es_es.json", "c09e1f8c888a33ab54d1611557096e520362b71221f136abaf88fea8f5ee5b61")
        put("lang/es_mx.json", "a978cdf9eee109bd0ad327b714a492c37e0199c1a10b4b59d08c2063a9909ded")
        put("lang/fr_ca.json", "681b06f837f5e2ec103bf0d909a1e0e0aa6eb8667041f23bd3a0f6509dcb69fd")
        put("lang/fr_fr.json", "4c2634f406832df5384fdf810e90d9c32d0cd380ac5f30464f1a4ec1ca96f9d2")
        put("lang/ja_jp.json", "16d7f9e66adeabbb49538eea02594fb2a48d7c0b431b8b07d8d9680269417689")
        put("lang/lzh.json", "1986be6d23d927daf37456d6605afea2e5cd22ece1fdf895f58767b789655a6a")
        put("lang/zh_cn.json", "0fac1f6385b3282f831985ec452520f5fc527e02caf08d3918edba5bba61e724")
        put("lang/zh_hk.json", "a49852382df7ec20de9d4b251552bd3e9dde6d98c258165476053fc47645b573")
        put("lang/zh_tw.json", "0cf639e9cf92e65bf3509ea86eb797ebe36970af681995652373e983342c2237")
    }

    /**
     * Paths here carry no asset-folder prefix and are looked up from the classpath root, so they
     * must include any folders themselves.
     */
    private val EXPECTED_ROOT: Map<String, String> = mapOf(
        "bossreng_ui_mod.png" to "d89680fc00c460515dfc0a826fd53ce5dd1f75656c6a0319041fedd850220e72",
    )
}
