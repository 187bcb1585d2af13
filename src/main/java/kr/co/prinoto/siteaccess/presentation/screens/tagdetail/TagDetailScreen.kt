package kr.co.prinoto.siteaccess.presentation.screens.tagdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kr.co.prinoto.ble.bluetooth.ConnectionStep
import kr.co.prinoto.siteaccess.presentation.components.HHITopAppBar
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground
import kr.co.prinoto.siteaccess.presentation.theme.Red40
import kr.co.prinoto.siteaccess.presentation.theme.Red95

/**
 * Tag 관리 화면: the saved tag with its connection step, connect / disconnect, unregistering, a way
 * to scan a new tag's QR, and the completion banner once the tag is connected.
 */
@Composable
fun TagDetailScreen(
    viewModel: TagDetailViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
    onQRScanClick: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var showUnregisterDialog by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect(ToastFlowCollector(context))
    }

    if (showUnregisterDialog) {
        AlertDialog(
            onDismissRequest = { showUnregisterDialog = false },
            title = TagDetailScreenComposableSingletons.unregisterDialogTitle,
            text = TagDetailScreenComposableSingletons.unregisterDialogText,
            confirmButton = {
                TextButton(
                    onClick = {
                        showUnregisterDialog = false
                        viewModel.deleteTag()
                    },
                    content = TagDetailScreenComposableSingletons.unregisterConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { showUnregisterDialog = false }, content = TagDetailScreenComposableSingletons.unregisterCancelLabel)
            },
        )
    }

    Scaffold(
        containerColor = AppBackground,
        topBar = { HHITopAppBar(false, "Tag 관리", true, false, false, onNavigateBack) },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppBackground)
                .padding(paddingValues)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Spacer(modifier = Modifier.height(0.dp))
            val mac = uiState.savedMacAddress
            if (mac != null) {
                SavedTagSection(
                    mac = mac,
                    connectionStep = uiState.connectionStep,
                    onConnectClick = { viewModel.startScan(mac) },
                    onDisconnectClick = { viewModel.stopConnection() },
                )
                Button(
                    onClick = { showUnregisterDialog = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Red95,
                        contentColor = Red40
                    ),
                    content = TagDetailScreenComposableSingletons.unregisterButtonLabel,
                )
            }
            QrScanSection(onQRScanClick = onQRScanClick)
            if (mac != null && uiState.connectionStep == ConnectionStep.COMPLETED) {
                RegistrationCompleteSection()
            }
        }
    }
}
