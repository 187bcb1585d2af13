/*
 * Shows a full-screen splash screen with a cropped background image, two title lines, the app icon
 * and a logo pinned to the bottom, and hides the system bars while it is on screen. Leaving the
 * screen depends on two conditions: a local flag set after a two-second timer, and the
 * login-complete state collected from the view model. The callback runs only when both are true.
 * The bars are shown again when the composable leaves composition. The preview renders the screen
 * inside the app theme with a no-op callback.
 */
package kr.co.prinoto.siteaccess.presentation.screens.splash

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import kr.co.prinoto.siteaccess.R
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.PretendardFontFamily

@Composable
fun SplashScreen(
    model: SplashViewModel = hiltViewModel(),
    onSplashFinished: () -> Unit
) {
    val view = LocalView.current
    // Collecting the flow as Compose state makes every change recompose the screen and restart the
    // effect that is keyed on this value.
    val isLoginComplete by model.isLoginComplete.collectAsState()
    // remember keeps the flag across recompositions, so the timer's result is not reset to false
    // on the next recomposition.
    var minTimeElapsed by remember { mutableStateOf(false) } // 최소 노출 시간 확인

    // 시스템 바 숨김 처리
    DisposableEffect(Unit) {
        // If the view's context is not an Activity, there is no window to control, so the effect
        // does nothing and returns an empty dispose handler.
        val activity = view.context as? Activity ?: return@DisposableEffect onDispose { }
        val insetsController = WindowCompat.getInsetsController(activity.window, view)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        // With this behavior, a swipe shows the bars only briefly, and they hide again on their
        // own, so the screen stays immersive.
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Showing the bars again on dispose keeps the next screen out of immersive mode.
        onDispose {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // 최소 노출 시간 타이머 (2초)
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once each time the screen enters composition. If
        // the screen leaves before 2000 ms, the coroutine is cancelled and the flag never flips.
        delay(2000)
        minTimeElapsed = true
    }

    // 최소 시간이 지났고, 로그인 완료 상태가 true가 되었을 때 실행
    LaunchedEffect(minTimeElapsed, isLoginComplete) {
        // Example: login completes at 500 ms, so the effect restarts but the timer flag is still
        // false and nothing happens. At 2000 ms the flag flips, the effect restarts, both values
        // are true, and the callback fires. If login completes at 3000 ms instead, the callback
        // fires then.
        if (minTimeElapsed && isLoginComplete) {
            onSplashFinished()
        }
    }

    // The Box stacks its children in order, so the background draws first. The content column and
    // the bottom logo are then positioned independently over it.
    Box(modifier = Modifier.fillMaxSize()) {
        // 배경 이미지
        Image(
            painter = painterResource(id = R.drawable.splash_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 메인 컨텐츠
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 202.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 타이틀 텍스트
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Smart Access",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontFamily = PretendardFontFamily,
                        fontWeight = FontWeight.Bold,
                        fontSize = 28.sp,
                        lineHeight = 31.sp
                    )
                )
                Text(
                    text = "에이비씨산업 모바일 출입 서비스",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        fontFamily = PretendardFontFamily,
                        fontWeight = FontWeight.Bold,
                        fontSize = 22.sp,
                        lineHeight = 29.sp
                    )
                )
            }

            // This spacer sets a fixed gap between the title block and the icon. The icon's
            // vertical position depends on it and on the 202 dp top padding.
            Spacer(modifier = Modifier.height(66.dp))

            // 앱 아이콘 (이미지 파일)
            Image(
                painter = painterResource(id = R.mipmap.ic_launcher_foreground),
                contentDescription = null,
                modifier = Modifier
                    .size(140.dp)
                    .clip(RoundedCornerShape(36.dp)),
                contentScale = ContentScale.Crop
            )
        }

        // 하단 로고
        Image(
            painter = painterResource(id = R.drawable.hhi_logo_white),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 56.dp)
                .width(120.dp)
                .height(20.dp),
            contentScale = ContentScale.Fit
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SplashScreenPreview() {
    // The theme wrapper gives the preview the same colors and typography as the app.
    HHISecurityTheme {
        // The model parameter is left to its default, and the callback does nothing.
        SplashScreen(onSplashFinished = {})
    }
}
