// Stand-in of NeoForge's IModInfo: what neoforge.mods.toml says of a mod.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public record IModInfo(String getModId, ArtifactVersion getVersion, String getDisplayName) {
}
