/*
 * A suspendable function object: invoking it runs the package queries on Dispatchers.Default and
 * assigns the finished AppLists to the view model's mutableLists. The set of music-category
 * package names is built first. Installed packages without a launch intent are dropped, and the
 * rest become AppInfo entries sorted by lowercase label. Each entry goes to the music list when
 * its package is in that set.
 */
package app.dorrorix

import android.app.Application
import android.content.Intent
import app.settings2.PackageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the installed apps that can be started, by name: the music players (the apps in
 * Android's music category) apart from the others.
 */
class RefreshAppsJob(private val viewModel: AppListViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val packageManager = viewModel.getApplication<Application>().packageManager
        viewModel.mutableLists.value = withContext(Dispatchers.Default) {
            val players = packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC), 0
            ).map { it.activityInfo.packageName }.toSet()
            val apps = PackageUtils.getInstalledPackages(packageManager)
                .filter { packageManager.getLaunchIntentForPackage(it.packageName) != null }
                .map {
                    val info = it.applicationInfo
                    AppListViewModel.AppInfo(info.loadLabel(packageManager).toString(), it.packageName, info.loadIcon(packageManager))
                }
                .sortedBy { it.appName.lowercase() }
            // Both lists keep the sorted order.
            val (music, other) = apps.partition { it.packageName in players }
            AppListViewModel.AppLists(music, other)
        }
    }
}
