/*
 * Robolectric tests for the parcelled records and account helpers: each record is written to a
 * Parcel and read back through its CREATOR, then its fields compared. Further tests check which
 * fields decide access request equality, that the accessor proxy returns or rethrows what the stub
 * gives, how a ResponseDispatcher routes AccountInfo codes, and where the storage handler's
 * three-argument constructor stores its arguments.
 */
package app.cloud.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import account.AccountInfo;
import callbacks.FailureListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import service.ServiceClient;
import signin.SignInConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {
   /**
    * Rewinds to 0 after writing because the creator reads from the current position; the parcel is
    * recycled even when reading throws.
    */
   private static <T> T roundTrip(Parcelable record, Parcelable.Creator<T> creator) {
      Parcel parcel = Parcel.obtain();
      try {
         record.writeToParcel(parcel, 0);
         parcel.setDataPosition(0);
         return creator.createFromParcel(parcel);
      } finally {
         parcel.recycle();
      }
   }

   /**
    * The stub answers with the given account, or throws IllegalStateException when it is null,
    * which the proxy test expects to come back through the proxy.
    */
   private static AccountAccessorStub accessor(Account account) {
      return new AccountAccessorStub() {
         @Override
         public Account getAccount() {
            if (account == null) {
               throw new IllegalStateException("signed out");
            }
            return account;
         }
      };
   }

   @Test
   public void recordsSurviveAParcel() {
      List items = new ArrayList();
      // The seventh argument, null, must come back as a null description, the default a missing
      // string field reads as.
      items.add(new FileEntry(1, 2, 3, 4L, 5L, "name", null, 8, 9));
      FileEntry entry = (FileEntry) roundTrip(new ItemList(7, items), ItemList.CREATOR).items.get(0);
      // Long fields compare as boxed Long, so 4L and 5L must stay long literals for List equality
      // to hold.
      assertEquals(List.of(1, 2, 3, 4L, 5L, "name", 8, 9), List.of(entry.type, entry.status, entry.code,
              entry.startTime, entry.endTime, entry.name, entry.category, entry.extra));
      assertNull(entry.description);

      // ScanRequest nests a RetryOptions object, so reading it checks that the outer read resumes
      // correctly after a nested object.
      ScanRequest scan = roundTrip(new ScanRequest(new RetryOptions(1, true, false, 30, 5), true, false,
              new int[]{1, 2}, 9, new int[]{3}), ScanRequest.CREATOR);
      assertEquals(List.of(1, true, false, 30, 5), List.of(scan.options.version, scan.options.enabled,
              scan.options.detailed, scan.options.period, scan.options.limit));
      assertEquals(List.of(true, false, 9), List.of(scan.enabled, scan.detailed, scan.limit));
      assertArrayEquals(new int[]{1, 2}, scan.includeCodes);
      assertArrayEquals(new int[]{3}, scan.excludeCodes);

      SignInRequest signIn = roundTrip(new SignInRequest(2, new Account("a@b.c", "com.google"), 4,
              new GoogleSignInAccount("a@b.c")), SignInRequest.CREATOR);
      assertEquals(new Account("a@b.c", "com.google"), signIn.account);
      assertEquals("a@b.c", signIn.signInAccount.email);
      assertEquals(4, signIn.flags);
      // A null account is left out on writing and reads back as null.
      assertNull(roundTrip(new SignInRequest(2, null, 4, null), SignInRequest.CREATOR).account);

      AccountAccessorStub stub = accessor(null);
      // The test expects the very same stub object back from the parcel, hence assertSame rather
      // than equality.
      AccountAccessRequest access = roundTrip(new AccountAccessRequest(3, stub, new AccountInfo(16), true, false),
              AccountAccessRequest.CREATOR);
      assertSame(stub, access.binder);
      assertEquals(List.of(3, 16, true, false), List.of(access.version, access.status.code, access.accessible,
              access.persistent));
   }

   @Test
   public void accessRequestsAreEqualByStatusAndAccessor() {
      AccountAccessorStub stub = accessor(null);
      AccountAccessRequest request = new AccountAccessRequest(1, stub, new AccountInfo(0), true, true);
      // Equal despite different version and flags, pinning equality to status and accessor alone.
      assertEquals(request, new AccountAccessRequest(2, stub, new AccountInfo(0), false, false));
      assertNotEquals(request, new AccountAccessRequest(1, stub, new AccountInfo(4), true, true));
      // A second accessor(null) is a distinct object, so a different accessor breaks equality even
      // with equal status and flags.
      assertNotEquals(request, new AccountAccessRequest(1, accessor(null), new AccountInfo(0), true, true));
   }

   @Test
   public void proxyFetchesTheStubsAccountOverBinder() throws Exception {
      Account account = new Account("a@b.c", "com.google");
      // The proxy gets the account by calling through the stub; a throwing stub makes getAccount
      // throw the same exception type.
      assertEquals(account, new AccountAccessorProxy(accessor(account)).getAccount());
      assertThrows(IllegalStateException.class, () -> new AccountAccessorProxy(accessor(null)).getAccount());
   }

   @Test
   public void dispatcherRoutesByCode() {
      List<Object> seen = new ArrayList<>();
      ServiceClient client = new ServiceClient() {
         @Override
         public void getRemoteService(AccountAccessor accessor, Set scopes) {
            seen.add(scopes);
         }
      };
      client.scopes = Set.of("drive");
      // Code 4 with scopes set is expected to call getRemoteService, recording the scopes.
      new ResponseDispatcher(client).onResponse(new AccountInfo(4));
      client.failureDispatcher = new ResponseDispatcher((FailureListener) info -> seen.add(info.code));
      // Code 0 records nothing, while code 7 reaches the failure listener, so seen ends as the
      // scopes then 7.
      new ResponseDispatcher(client).onResponse(new AccountInfo(0));
      new ResponseDispatcher(client).onResponse(new AccountInfo(7));
      assertEquals(List.of(Set.of("drive"), 7), seen);
      // getInstance returns one shared dispatcher.
      assertSame(ResponseDispatcher.getInstance(), ResponseDispatcher.getInstance());
   }

   @Test
   public void settingsFormKeepsItsScopes() {
      // Pins where each argument lands, whatever the names suggest: the set in channel, the
      // strings in executor and handler, and SignInConfig.DEFAULT in pendingResult.
      CloudStorageHandler settings = new CloudStorageHandler(Set.of("drive"), "first", "second");
      assertEquals(Set.of("drive"), settings.channel);
      assertEquals(List.of("first", "second", SignInConfig.DEFAULT), List.of(settings.executor, settings.handler,
              settings.pendingResult));
      // A null first argument is stored as an empty set in activity.
      assertEquals(Set.of(), new CloudStorageHandler(null, "first", "second").activity);
   }
}
