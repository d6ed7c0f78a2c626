/*
 * Supplies the mod's own translated strings from its JSON language files. load reads each listed
 * locale into a shared map only once. get and resolveJsonLocale reduce the game's language code
 * through canonical and fall back to en_us.
 */
package com.norvetor.bossreng_ui_mod.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod
import net.minecraft.client.Minecraft
import net.minecraft.resources.ResourceLocation

object I18nHelper {

    private val CANONICAL = listOf("en_us", "zh_cn", "zh_tw", "ja_jp", "es_es", "fr_fr", "lzh")

    private val translations = mutableMapOf<String, Map<String, String>>()
    private var loaded = false

    /**
     * Folds any game language code onto a listed locale. For example, zh_hk becomes zh_tw, en_gb
     * becomes en_us, and an unknown code such as de_de becomes en_us.
     */
    fun canonical(code: String): String = when {
        code == "lzh" -> "lzh"
        code == "zh_cn" -> "zh_cn"
        code.startsWith("zh_") -> "zh_tw"
        code.startsWith("en_") -> "en_us"
        code.startsWith("es_") -> "es_es"
        code.startsWith("fr_") -> "fr_fr"
        code.startsWith("ja_") -> "ja_jp"
        else -> "en_us"
    }

    private fun load() {
        if (loaded) return
        // With no client instance, loaded stays false, so the next call retries. A missing or
        // unparsable file is skipped, and because loaded is then set to true, that file is never
        // retried.
        val mc = Minecraft.getInstance() ?: return
        for (locale in CANONICAL) {
            try {
                val rl = ResourceLocation.fromNamespaceAndPath(BRGSCreateUiMod.MODID, "lang/$locale.json")
                val res = mc.resourceManager.getResource(rl).orElse(null) ?: continue
                val json = res.open().bufferedReader().use { it.readText() }
                val obj = JsonParser.parseString(json).asJsonObject
                val map = obj.entrySet().associate { it.key to it.value.asString }
                translations[locale] = map
            } catch (e: Exception) {}
        }
        loaded = true
    }

    fun get(key: String): String {
        load()
        val lang = try { Minecraft.getInstance().options.languageCode } catch (e: Exception) { "en_us" }
        val canon = canonical(lang)
        // Falls back to the English table and then to the key itself, so the result is never null.
        return translations[canon]?.get(key)
            ?: translations["en_us"]?.get(key)
            ?: key
    }

    fun resolveJsonLocale(i18n: JsonObject): JsonObject? {
        val lang = try { Minecraft.getInstance().options.languageCode } catch (e: Exception) { "en_us" }
        val canon = canonical(lang)
        return i18n.getAsJsonObject(canon) ?: i18n.getAsJsonObject("en_us")
    }
}
