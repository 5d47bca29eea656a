// For the Robolectric host alone: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36
// class, which SDK 35 lacks, so that the shadow can't load without it. Nothing creates one.
package android.app.wallpaper

class WallpaperDescription
