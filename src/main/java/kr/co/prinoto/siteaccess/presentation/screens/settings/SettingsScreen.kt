/*
 * Renders a version-info screen that reads state from SettingsViewModel and shows the current and
 * latest version strings in a white card. The version labels, the update check and both dialogs
 * are all derived from one collected uiState snapshot on each recomposition. An error dialog
 * appears whenever the state carries an error message and closes through the view model. Pressing
 * the update button only sets a local flag that opens a confirmation dialog. Confirming that
 * dialog hands the download URL to the system as a view intent.
 */
package kr.co.prinoto.siteaccess.presentation.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kr.co.prinoto.siteaccess.presentation.components.HHITopAppBar
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral95
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

/**
 * Takes a back callback for the top bar, and a view model that defaults to the Hilt-provided
 * instance, so callers and tests can pass their own.
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    model: SettingsViewModel = hiltViewModel()
) {
    // The state is collected with lifecycle awareness, so it stops updating while the lifecycle is
    // below its active state; every value below is recomputed from this snapshot on each emission.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // An empty version string shows a dash in place of the number, so the label never ends in a
    // bare "V ".
    val currentVersionText = if (uiState.currentVersion.isNotEmpty()) {
        "현재버전 V " + uiState.currentVersion
    } else {
        "현재버전 V -"
    }

    val latestVersionText = if (uiState.latestVersion.isNotEmpty()) {
        "최신버전 V " + uiState.latestVersion
    } else {
        "최신버전 V -"
    }

    // This compares plain strings rather than ordering versions. For example, current "1.2.0" and
    // latest "1.1.0" still count as needing an update, and so do "1.2" and "1.2.0"; it is false if
    // either value is empty.
    val needsUpdate = uiState.latestVersion.isNotEmpty() &&
        uiState.currentVersion.isNotEmpty() &&
        uiState.latestVersion != uiState.currentVersion

    // The open/closed state of the update dialog is held only in this composition via remember,
    // not in the view model.
    var showUpdateDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current

    // Dialog 1: Error
    val errorMsg = uiState.errorMessage
    // The error dialog stays up as long as uiState.errorMessage is non-null. Both the outside-tap
    // and the button call dismissError, so closing it depends on the view model clearing that
    // field. It is independent of the update dialog, so both can show at once.
    if (errorMsg != null) {
        AlertDialog(
            onDismissRequest = { model.dismissError() },
            confirmButton = {
                TextButton(onClick = { model.dismissError() }) { Text("확인") }
            },
            title = { Text("오류") },
            text = { Text(errorMsg) }
        )
    }

    // Dialog 2: Update available
    if (showUpdateDialog) {
        // Confirming closes the dialog before launching. If downloadURL is null, nothing is
        // launched and the dialog still closes.
        AlertDialog(
            onDismissRequest = { showUpdateDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showUpdateDialog = false
                    uiState.downloadURL?.let { url ->
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        )
                    }
                }) { Text("업데이트") }
            },
            dismissButton = {
                TextButton(onClick = { showUpdateDialog = false }) { Text("취소") }
            },
            title = { Text("업데이트 안내") },
            text = { Text("새로운 버전이 있습니다. 업데이트하시겠습니까?") }
        )
    }

    // The top bar receives onNavigateBack as its last argument; the other positional flags are
    // passed through unchanged.
    Scaffold(
        topBar = {
            HHITopAppBar(
                false,
                "앱 버전",
                true,
                false,
                false,
                onNavigateBack
            )
        },
        containerColor = AppBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppBackground)
                .padding(innerPadding)
                .padding(top = 20.dp, start = 20.dp, end = 20.dp),
            verticalArrangement = Arrangement.spacedBy(30.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = CommonWhite)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 20.dp)
                    ) {
                        // Only the current-version row goes through VersionRow, with a divider
                        // under it. The latest-version row is built inline because it needs the
                        // trailing button.
                        VersionRow(currentVersionText, showDivider = true)
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = latestVersionText,
                                style = SectionTitle,
                                color = Neutral40
                            )
                            // The update button exists only while needsUpdate is true. Its click
                            // just sets showUpdateDialog, so the URL is launched only after the
                            // second confirmation.
                            if (needsUpdate) {
                                Button(
                                    onClick = { showUpdateDialog = true },
                                    modifier = Modifier.height(44.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = BrandDiscoveryBlue,
                                        contentColor = CommonWhite
                                    ),
                                    contentPadding = PaddingValues(
                                        horizontal = 24.dp,
                                        vertical = 10.dp
                                    )
                                ) { Text("업데이트") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stacks a label over an optional divider. The divider's 16dp top padding spaces it from the text.
 */
@Composable
private fun VersionRow(text: String, showDivider: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = text,
            style = SectionTitle,
            color = Neutral40
        )
        // When showDivider is false, the column holds only the text, with no reserved space.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 16.dp),
                thickness = 1.dp,
                color = Neutral95
            )
        }
    }
}


/**
 * Wraps the screen in the app theme with a no-op back callback, leaving the view model at its
 * default hiltViewModel() argument.
 */
@Preview(showBackground = true)
@Composable
fun SettingsScreenPreview() {
    HHISecurityTheme {
        SettingsScreen(onNavigateBack = {})
    }
}
